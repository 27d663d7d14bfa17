/*
 * A single constant, so every save goes to the same folder.
 */
package saving;

/**
 * Where ImageSaver writes: PICTURESAPPDIR is Pictures/<app_name>, the folder the album lists.
 */
public enum SaveDirectory {
    PICTURESAPPDIR
}
