package com.weltaza.astrq.tools.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobBase;
import com.weltaza.astrq.jobs.JobServiceDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TextFileJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();
    private final List<Object> ends = new ArrayList<>();

    private Object run(JobArgs args) {
        new JobBase<TextFileJob.TextResult>(app, args) {
            @Override
            protected void onFinished(TextFileJob.TextResult result) {
                ends.add(result == null ? "saved" : result);
            }

            @Override
            protected void onCanceled() {
                ends.add("canceled");
            }
        }.start();
        int count = ends.size();
        jobs.runUntil(() -> ends.size() > count);
        return ends.get(count);
    }

    @Test
    public void loadsBlocksWithTheirEncodingSavesTextAndFailsOnAMissingFile() throws Exception {
        File file = new File(app.getFilesDir(), "notes.txt");
        StringBuilder text = new StringBuilder();
        for (int line = 0; text.length() < 150000; line++) {
            text.append("Grüße aus Köln, Zeile ").append(line).append('\n');
        }
        Files.write(text.toString().getBytes(Charsets.UTF_8), file);
        Uri uri = Uri.fromFile(file);

        TextFileJob.TextResult first = (TextFileJob.TextResult) run(TextFileJob.forPart(uri, 0, 0));
        assertEquals("Grüße aus Köln, Zeile 0\n", first.text.toString().substring(0, 24));
        assertEquals(100000, first.getOffset());
        assertFalse(first.getAtEof());
        assertEquals(file.length(), first.getSize());
        TextFileJob.TextResult last = (TextFileJob.TextResult) run(TextFileJob.forPart(uri, 0, 100000));
        assertTrue(last.getAtEof());
        assertEquals(file.length(), last.getOffset());
        // the short last block is decoded as read, with no NUL padding after the file's end
        assertTrue(last.text.toString().endsWith(text.substring(text.length() - 10)));

        assertEquals("saved", run(TextFileJob.forText(uri, "Edited line\n")));
        assertEquals("Edited line\n", ((TextFileJob.TextResult) run(TextFileJob.forFile(uri))).text.toString());

        assertEquals("canceled", run(TextFileJob.forFile(Uri.fromFile(new File(app.getFilesDir(), "missing.txt")))));
    }

    @Test
    public void aBlocksSaveWithNoChangedBlockKeepsTheFile() throws Exception {
        File file = new File(app.getFilesDir(), "kept.txt");
        Files.write("Unchanged line\n".getBytes(Charsets.UTF_8), file);
        assertEquals("saved", run(TextFileJob.forBlocks(Uri.fromFile(file), new TreeMap<Long, byte[]>())));
        assertEquals("Unchanged line\n", Files.asCharSource(file, Charsets.UTF_8).read());
    }
}
