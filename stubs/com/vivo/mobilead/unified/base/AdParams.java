/* Stand-in for the vivo SDK (an outside ad, pay and sign-in service that is not rebuilt here). */
package com.vivo.mobilead.unified.base;

/** A position id and the sizes (dp) asked for; 0 leaves a size to the ad. */
public class AdParams {
    private final String positionId;
    private final int nativeExpressWidth;
    private final int nativeExpressHeight;

    private AdParams(Builder builder) {
        positionId = builder.positionId;
        nativeExpressWidth = builder.nativeExpressWidth;
        nativeExpressHeight = builder.nativeExpressHeight;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    public int getNativeExpressHeight() {
        return nativeExpressHeight;
    }

    public static class Builder {
        private final String positionId;
        private int nativeExpressWidth;
        private int nativeExpressHeight;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        /** The stand-in does not refresh banners. */
        public Builder setRefreshIntervalSeconds(int seconds) {
            return this;
        }

        public Builder setNativeExpressWidth(int width) {
            nativeExpressWidth = width;
            return this;
        }

        public Builder setNativeExpressHegiht(int height) {
            nativeExpressHeight = height;
            return this;
        }

        /** The stand-in has no video policy. */
        public Builder setVideoPolicy(int policy) {
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
