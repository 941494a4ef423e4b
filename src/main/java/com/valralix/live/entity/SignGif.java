package com.valralix.live.entity;

/**
 * The reward of one sign-in day: the day, its name, the gift and its count, the reward text shown
 * (giftNumS) and whether the day is signed.
 */
public class SignGif {

    private int day;
    private String dayName;
    private int giftNum;
    private String giftName;
    private String giftNumS;
    private boolean signed;

    /**
     * giftNumS is the text shown and is kept apart from giftNum. Nothing derives one from the
     * other.
     */
    public SignGif(int day, String dayName, int giftNum, String giftName, String giftNumS, boolean signed) {
        this.day = day;
        this.dayName = dayName;
        this.giftNum = giftNum;
        this.giftName = giftName;
        this.giftNumS = giftNumS;
        this.signed = signed;
    }

    public String getGiftNumS() {
        return giftNumS;
    }
}
