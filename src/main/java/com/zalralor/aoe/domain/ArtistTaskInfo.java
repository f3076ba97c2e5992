package com.zalralor.aoe.domain;

/**
 * A score task. statu: 0 not taken, 1 not finished, 2 finished with its reward to claim, 3 reward
 * claimed. reward is the score the task gives, as text.
 */
public class ArtistTaskInfo {
    private String id;
    private String name;
    private String reward;
    private int statu;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }
}
