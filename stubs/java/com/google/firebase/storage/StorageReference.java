package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for Firebase's StorageReference: a path under the local storage/ folder. */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Copies the object into the file; the task fails when the object is missing. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> download = new TaskCompletionSource<>();
        try {
            File source = new File(System.getProperty("firebase.root", "stubs/firebase"), "storage/" + path);
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            download.setResult(new FileDownloadTask.TaskSnapshot());
        } catch (Exception e) {
            download.setException(e);
        }
        return download.getTask();
    }
}
