package viewsupport;

/** Copy of a private library type: holds an animated progress value. */
public class ProgressHolder {
    public final Progress progress = new Progress();

    public static class Progress {
        public float value;

        public void setProgress(float value) {
            this.value = value;
        }
    }
}
