// Stand-in for the small-video recorder library's mabeijianxi.camera.model.MediaRecorderConfig: the
// recording options, built with the (misspelt) Buidler.
package mabeijianxi.camera.model;

import java.io.Serializable;

public class MediaRecorderConfig implements Serializable {

    /**
     * Only recordTimeMax and captureThumbnailsTime have getters here; the library's recorder reads
     * the other options as well.
     */
    private boolean doH264Compress;
    private int smallVideoWidth;
    private int smallVideoHeight;
    private int recordTimeMax;
    private int recordTimeMin;
    private int maxFrameRate;
    private int minFrameRate;
    private int captureThumbnailsTime;

    /** Longest recording, in milliseconds. */
    public int getRecordTimeMax() {
        return recordTimeMax;
    }

    /** Time of the thumbnail frame, in seconds. */
    public int getCaptureThumbnailsTime() {
        return captureThumbnailsTime;
    }

    public static class Buidler {
        private final MediaRecorderConfig config = new MediaRecorderConfig();

        public Buidler doH264Compress(boolean doH264Compress) {
            config.doH264Compress = doH264Compress;
            return this;
        }

        public Buidler smallVideoWidth(int width) {
            config.smallVideoWidth = width;
            return this;
        }

        public Buidler smallVideoHeight(int height) {
            config.smallVideoHeight = height;
            return this;
        }

        public Buidler recordTimeMax(int ms) {
            config.recordTimeMax = ms;
            return this;
        }

        public Buidler recordTimeMin(int ms) {
            config.recordTimeMin = ms;
            return this;
        }

        public Buidler maxFrameRate(int fps) {
            config.maxFrameRate = fps;
            return this;
        }

        public Buidler minFrameRate(int fps) {
            config.minFrameRate = fps;
            return this;
        }

        public Buidler captureThumbnailsTime(int seconds) {
            config.captureThumbnailsTime = seconds;
            return this;
        }

        public MediaRecorderConfig build() {
            return config;
        }
    }
}
