package aero.panasonic.inflight.services.shellapp;

/**
 * Class representing the Scrubbable widget.
 */
abstract class WidgetScrubbable extends Widget {
    /**
     * Progress Asset of the widget.
     */
    private BaseAsset progressAsset;

    /**
     * Track asset of the widget.
     */
    private BaseAsset trackAsset;

    /**
     * Track height of the widget.
     */
    private String trackHeight;

    /**
     * Scrubber of the widget.
     */
    private Scrubber scrubber;

    /**
     * @return Scrubber.
     */
    public Scrubber getScrubber() {
        // Created lazily so callers can fill it in without a null check.
        if (scrubber == null) scrubber = new Scrubber();
        return scrubber;
    }

    /**
     * @return Progress asset.
     */
    public BaseAsset getProgressAsset() {
        return progressAsset;
    }

    /**
     * Setter method for progress asset.
     *
     * @param progressAsset Progress asset.
     */
    public void setProgressAsset(BaseAsset progressAsset) {
        // Stored only; unlike WidgetClickable.ClickStates, setting an asset here starts no image
        // fetch.
        this.progressAsset = progressAsset;
    }

    /**
     * @return Track asset.
     */
    public BaseAsset getTrackAsset() {
        return trackAsset;
    }

    /**
     * Setter method for the track asset.
     *
     * @param trackAsset Track asset.
     */
    public void setTrackAsset(BaseAsset trackAsset) {
        this.trackAsset = trackAsset;
    }

    /**
     * @return Track height.
     */
    public String getTrackHeight() {
        // Kept as unparsed text, unlike the int setters in Widget, so parsing and its failures are
        // left to the caller; null until set.
        return trackHeight;
    }

    /**
     * Setter method for the track height.
     *
     * @param trackHeight Track height.
     */
    public void setTrackHeight(String trackHeight) {
        this.trackHeight = trackHeight;
    }

    /**
     * Class representing the scrubbers of the widget.
     */
    public static class Scrubber {
        /**
         * Up asset.
         */
        private BaseAsset upAsset;

        /**
         * Disabled asset.
         */
        private BaseAsset disabledAsset;

        /**
         * Down asset.
         */
        private BaseAsset downAsset;

        /**
         * Width of the scrubber.
         */
        private String width;

        /**
         * Height of the scrubber.
         */
        private String height;

        /**
         * @return Disabled Asset.
         */
        public BaseAsset getDisabledAsset() {
            return disabledAsset;
        }

        /**
         * Setter method for disabled asset.
         *
         * @param disabledAsset Disabled asset.
         */
        public void setDisabledAsset(BaseAsset disabledAsset) {
            // Scrubber assets are stored only; no image is fetched when they are set.
            this.disabledAsset = disabledAsset;
        }

        /**
         * @return Down Asset.
         */
        public BaseAsset getDownAsset() {
            return downAsset;
        }

        /**
         * Setter method for the down asset.
         *
         * @param downAsset Down asset.
         */
        public void setDownAsset(BaseAsset downAsset) {
            this.downAsset = downAsset;
        }

        /**
         * @return Height of the scrubber.
         */
        public String getHeight() {
            // Width and height are kept as strings and are null until set.
            return height;
        }

        /**
         * Setter method for the height of the scrubber.
         *
         * @param height Height of the scrubber.
         */
        public void setHeight(String height) {
            this.height = height;
        }

        /**
         * @return Up asset of the scrubber.
         */
        public BaseAsset getUpAsset() {
            return upAsset;
        }

        /**
         * Setter method for the up asset.
         *
         * @param upAsset Up asset.
         */
        public void setUpAsset(BaseAsset upAsset) {
            this.upAsset = upAsset;
        }

        /**
         * @return width of the scrubber.
         */
        public String getWidth() {
            return width;
        }

        /**
         * Setter method for the width of the scrubber.
         *
         * @param width Width of the scrubber.
         */
        public void setWidth(String width) {
            this.width = width;
        }

    }
}
