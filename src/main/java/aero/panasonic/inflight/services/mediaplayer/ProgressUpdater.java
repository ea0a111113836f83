/*
 * UI-thread task that puts one position on the seek bar and rewrites both time labels;
 * MediaControlWidgets.updateProgress posts it.
 */
package aero.panasonic.inflight.services.mediaplayer;

/**
 * Progress Bar Updater
 */
final class ProgressUpdater implements Runnable {

    private MediaControlWidgets outer;
    private long position;

    ProgressUpdater(MediaControlWidgets outer, long position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public final void run() {
        outer.progressBar.setProgress((int) position);
        if (outer.durationLabel != null) {
            // Duration is formatted as seconds with hours shown only when nonzero: 3725 becomes
            // 1:02:05, 125 becomes 02:05.
            int seconds = (int) outer.duration % 60;
            int minutes = ((int) outer.duration / 60) % 60;
            int hours = (int) outer.duration / 3600;

            outer.formatBuilder.setLength(0);
            String duration = hours > 0 ? outer.formatter.format("%d:%02d:%02d",
                    hours, minutes, seconds).toString() : outer.formatter.format("%02d:%02d",
                    minutes, seconds).toString();

            outer.durationLabel.setText(duration);
        }

        if (outer.positionLabel != null) {
            int seconds = (int) position % 60;
            int minutes = ((int) position / 60) % 60;
            int hours = (int) position / 3600;

            // The shared buffer is cleared again so that the position text does not append to the
            // duration text.
            outer.formatBuilder.setLength(0);
            String position = hours > 0 ? outer.formatter.format("%d:%02d:%02d",
                    hours, minutes, seconds).toString() : outer.formatter.format("%02d:%02d",
                    minutes, seconds).toString();

            outer.positionLabel.setText(position);
        }
    }
}
