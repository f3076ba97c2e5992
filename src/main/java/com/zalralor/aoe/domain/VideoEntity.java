/*
 * Describes one video file: int ID, duration and size, plus title and file path.
 */
package com.zalralor.aoe.domain;

public class VideoEntity {

    public int                  ID;
    public String              title;
    public String              filePath;
    public int                  duration;
    public int                  size;
}
