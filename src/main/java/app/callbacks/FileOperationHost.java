package app.callbacks;

/**
 * Marker for the activity that hosts the file manager; FileManagerFragment casts its activity to
 * it while copying or moving.
 */
public interface FileOperationHost {
}
