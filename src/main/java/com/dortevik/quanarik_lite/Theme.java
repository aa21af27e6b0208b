/*
 * Holds the seven resource ids that make up one theme: background, on and off button images, on
 * and off seek bar thumbs, and on and off sounds. MainActivity builds its themes through the
 * constructor and reads them through the getters.
 */
package com.dortevik.quanarik_lite;

public class Theme {
    /**
     * Each field is an Android resource id, raw for the two sounds and drawable for the rest, as
     * loadTheme passes them.
     */
    private int backgroundId;
    private int resBtnOnId;
    private int resBtnOffId;
    private int soundOnId;
    private int soundOffId;
    private int seekBarThumbOnId;
    private int seekBarThumbOffId;

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public int getResBtnOnId() {
        return resBtnOnId;
    }

    public void setResBtnOnId(int resBtnOnId) {
        this.resBtnOnId = resBtnOnId;
    }

    public int getResBtnOffId() {
        return resBtnOffId;
    }

    public void setResBtnOffId(int resBtnOffId) {
        this.resBtnOffId = resBtnOffId;
    }

    public int getSoundOnId() {
        return soundOnId;
    }

    public void setSoundOnId(int soundOnId) {
        this.soundOnId = soundOnId;
    }

    public int getSoundOffId() {
        return soundOffId;
    }

    public void setSoundOffId(int soundOffId) {
        this.soundOffId = soundOffId;
    }

    public int getSeekBarThumbOnId() {
        return seekBarThumbOnId;
    }

    public void setSeekBarThumbOnId(int seekBarThumbOnId) {
        this.seekBarThumbOnId = seekBarThumbOnId;
    }
    public int getSeekBarThumbOffId() {
        return seekBarThumbOffId;
    }

    public void setSeekBarThumbOffId(int seekBarThumbOffId) {
        this.seekBarThumbOffId = seekBarThumbOffId;
    }

    /**
     * Arguments come in a different order from the fields, with the two sounds first, then
     * background, button images and thumbs, so callers must follow this order rather than the
     * field order.
     */
    public Theme(int soundOnId, int soundOffId, int backgroundId, int resBtnOnId, int resBtnOffId, int seekBarThumbOnId, int seekBarThumbOffId){
        this.backgroundId = backgroundId;
        this.resBtnOnId = resBtnOnId;
        this.resBtnOffId = resBtnOffId;
        this.soundOnId = soundOnId;
        this.soundOffId = soundOffId;
        this.seekBarThumbOnId = seekBarThumbOnId;
        this.seekBarThumbOffId = seekBarThumbOffId;
    }
}
