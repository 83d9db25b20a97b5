/*
 * Runs the Ant task FileVersionTask4CVS over a source tree that holds CVS/Entries files. The task
 * writes to the test classes root given as configdir, and MonitorUtil.getFileVersion is expected
 * to read back each file's path, revision, date and tag from there.
 */
package com.ai.appframe2.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileVersionTask4CVSTest {

    /**
     * Writes a CVS/Entries file, the per-directory CVS record whose slash-separated lines give
     * name, revision, date, options and tag.
     */
    static void entries(Path dir, String text) throws Exception {
        Files.createDirectories(dir.resolve("CVS"));
        Files.writeString(dir.resolve("CVS/Entries"), text);
    }

    @Test
    void writesVersionInfoThatMonitorUtilReadsBack(@TempDir Path src) throws Exception {
        // The D/com//// line lists com as a subdirectory, so the task descends into it. The last
        // field of the Top.java line becomes the tag name TREL_1.
        entries(src, "/Top.java/1.3/Mon Jan  5 10:00:00 2009//TREL_1\nD/com////\n");
        entries(src.resolve("com"), "/Plain.java/1.1/Tue Jan  6 11:00:00 2009//\n");
        // The root of the test class path, used as the task's output directory.
        File classes = new File(FileVersionTask4CVSTest.class.getResource("/").toURI());

        FileVersionTask4CVS task = new FileVersionTask4CVS();
        task.setProject(new Project());
        task.setSrcdir(src.toString());
        task.setConfigdir(classes.getPath());
        task.execute();

        FileVersionInfo top = MonitorUtil.getFileVersion("Top.java");
        assertEquals("/Top.java", top.getFilename());
        assertEquals("1.3", top.getVersion());
        assertEquals("TREL_1", top.getTagname());
        FileVersionInfo plain = MonitorUtil.getFileVersion("Plain.java");
        // The file name is the path under srcdir with a leading slash. An empty tag field reads
        // back as an empty string, and an unlisted file gives null.
        assertEquals("/com/Plain.java", plain.getFilename());
        assertEquals("Tue Jan  6 11:00:00 2009", plain.getUpdatedate());
        assertEquals("", plain.getTagname());
        assertNull(MonitorUtil.getFileVersion("Missing.java"));
    }
}
