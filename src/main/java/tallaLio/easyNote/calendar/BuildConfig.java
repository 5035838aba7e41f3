package tallaLio.easyNote.calendar;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
