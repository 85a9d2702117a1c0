/*
 * Holds one chapter entry, a file path and the name shown for it, both readable and replaceable
 * through getters and setters.
 */
package com.sollenia.cbsesolutionsclass7maths.model;

public class Chapter {
    String filePath;
    String fileDisplayName;

    /**
     * Stores both values as given, with no null or format checks.
     */
    public Chapter(String filePath, String fileDisplayName) {
        this.filePath = filePath;
        this.fileDisplayName = fileDisplayName;

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileDisplayName() {
        return fileDisplayName;
    }

    public void setFileDisplayName(String fileDisplayName) {
        this.fileDisplayName = fileDisplayName;
    }

}
