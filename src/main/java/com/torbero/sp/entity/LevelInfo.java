/*
 * Plain data holder for a level result: each field has a matching getter and setter that store and
 * return the value unchanged, with no validation or derived values. Accessor names keep the
 * underscores of their fields, such as getNew_level.
 */
package com.torbero.sp.entity;

public class LevelInfo {
    private String shareUrl;
    private int exp;
    private int new_level;
    private int money;
    /**
     * A String, unlike the int new_level, so nothing checks that a value set here is numeric.
     */
    private String next_level;
    private int next_level_exp;
    private int now_level_exp;
    /**
     * Stored as given; nothing here computes it from exp, now_level_exp or next_level_exp, so
     * callers must keep these values consistent.
     */
    private int level_percent;
    private int change_level;
    private String msg;
    /**
     * An int with no fixed set of values enforced here.
     */
    private int flag;

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getNew_level() {
        return new_level;
    }

    public void setNew_level(int new_level) {
        this.new_level = new_level;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getNext_level() {
        return next_level;
    }

    public void setNext_level(String next_level) {
        this.next_level = next_level;
    }

    public int getNext_level_exp() {
        return next_level_exp;
    }

    public void setNext_level_exp(int next_level_exp) {
        this.next_level_exp = next_level_exp;
    }

    public int getNow_level_exp() {
        return now_level_exp;
    }

    public void setNow_level_exp(int now_level_exp) {
        this.now_level_exp = now_level_exp;
    }

    public int getLevel_percent() {
        return level_percent;
    }

    public void setLevel_percent(int level_percent) {
        this.level_percent = level_percent;
    }

    public int getChange_level() {
        return change_level;
    }

    public void setChange_level(int change_level) {
        this.change_level = change_level;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
