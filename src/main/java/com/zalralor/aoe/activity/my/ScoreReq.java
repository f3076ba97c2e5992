/*
 * Carries the task list that ScoreCenterActivity's task request returns.
 */
package com.zalralor.aoe.activity.my;

import com.zalralor.aoe.domain.ArtistTaskInfo;

import java.util.ArrayList;

class ScoreReq{
    public ArrayList<ArtistTaskInfo> list;
}
