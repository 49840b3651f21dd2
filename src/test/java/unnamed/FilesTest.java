package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;
import com.google.common.io.ByteStreams;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.filesystem.Permission;
import com.weltaza.astrq.filesystem.StateFile;
import com.weltaza.astrq.jobs.Command;
import com.weltaza.astrq.jobs.CommandHandler;
import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.JobSender;

import com.weltaza.astrq.jobs.JobServiceDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private static final String TREE_AUTHORITY = "test.documents";

    /** Answers the queries and calls of a documents provider over a directory. */
    public static class TreeProvider extends ContentProvider {
        static File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("children".equals(uri.getLastPathSegment())) {
                String[] names = new File(root, id).list();
                Arrays.sort(names);
                for (String name : names) {
                    row(cursor, id + "/" + name);
                }
            } else {
                row(cursor, id);
            }
            return cursor;
        }

        private static void row(MatrixCursor cursor, String id) {
            File file = new File(root, id);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id)
                    .add(Document.COLUMN_DISPLAY_NAME, file.getName()).add(Document.COLUMN_SIZE, file.length())
                    .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "text/plain")
                    .add(Document.COLUMN_SUMMARY, file.getName().equals("b.txt") ? "greeting" : null);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable("uri");
            String id = DocumentsContract.getDocumentId(uri), name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            File file = new File(root, id);
            Bundle out = new Bundle();
            try {
                if (method.equals("android:createDocument") && new File(file, name).createNewFile()) {
                    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id + "/" + name));
                } else if (method.equals("android:renameDocument") && file.renameTo(new File(file.getParentFile(), name))) {
                    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, new File(id).getParent() + "/" + name));
                } else if (!method.equals("android:deleteDocument") || !file.delete()) {
                    throw new IllegalStateException(method);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(root, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A file system that asks for a password and keeps what it is given. */
    static class LockedFileSystem extends BaseFileSystem {
        static SparseArray<String> applied;

        @Override
        public ImmutableSet<String> getSchemes() {
            return ImmutableSet.of("locked");
        }

        @Override
        protected File2 createFile(Uri uri) {
            return new LockedFile(uri, this);
        }
    }

    static class LockedFile extends BaseFile implements StateFile {
        LockedFile(Uri uri, FileSystem fileSystem) {
            super(uri, fileSystem);
        }

        @Override
        public FileInfo.Builder populateInfo(FileInfo.Builder builder) {
            if (LockedFileSystem.applied == null) {
                throw new CredentialsRequiredException(uri);
            }
            return builder;
        }

        @Override
        public void applyState(SparseArray<String> values, boolean overwrite) {
            LockedFileSystem.applied = values;
        }

        @Override
        public List<File2> getChildren() {
            return new ArrayList<>();
        }

        @Override
        public InputStream getInputStream() {
            throw new NotImplementedException();
        }
    }

    /** Reads a file's info after failing its first run with error, if set; each command resumes it. */
    public static class InfoJob extends Job<JobResult.EmptyResult> {
        static Uri uri;
        static AppException error;
        static volatile int runs;
        static volatile Command command;

        public InfoJob() {
            for (Class<? extends Command> type : ImmutableSet.of(ErrorJob.class, SkipCommand.class, OverwriteCommand.class, RenameCommand.class)) {
                handlers.put(type, (CommandHandler<Command>) c -> {
                    command = c;
                    start();
                });
            }
        }

        @Override
        public void setJobArgs(JobArgs args) {
        }

        @Override
        protected JobResult.EmptyResult runJob() {
            if (runs++ == 0 && error != null) {
                throw error;
            }
            fileSystem.getFile(uri).getFileInfo();
            return new JobResult.EmptyResult();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();
    private File dir;

    @Before
    public void setUp() throws Exception {
        jobs.service();
        dir = new File(app.getFilesDir(), "a");
        new File(dir, "sub").mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "b.txt"))) {
            out.write("hello".getBytes());
        }
        InfoJob.runs = 0;
    }

    private void runUntil(BooleanSupplier done) {
        jobs.runUntil(done);
    }

    private static <T extends Fragment> T findDialog(MainActivity2 activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static FileInfo child(List<FileInfo> infos, String name) {
        for (FileInfo info : infos) {
            if (info.name.equals(name)) {
                return info;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void listsLocalFolderAndDocumentTreeAndReadsAndWritesBytes() throws Exception {
        File2 folder = FileSystem.getInstance().getFile(Uri.fromFile(dir));
        List<FileInfo> infos = folder.listChildren();
        assertEquals(2, infos.size());
        FileInfo b = child(infos, "b.txt");
        assertTrue(b.isFile && b.exists && !child(infos, "sub").isFile && child(infos, "sub").isDir);
        assertEquals(5, b.size);
        assertEquals(new File(dir, "b.txt").lastModified(), b.lastModified);
        assertEquals(ImmutableSet.of(Permission.READ, Permission.WRITE), b.permissions);
        assertEquals(MimeType.DIRECTORY, child(infos, "sub").mimetype);

        FileInfo.Builder wanted = FileInfo.builder().setUri(Uri.fromFile(new File(dir, "c")));
        wanted.isFile = true;
        FileInfo c = folder.createChild(wanted.build(), false);
        assertEquals("c", c.name);
        try (OutputStream out = FileSystem.getInstance().getFile(c.uri()).getOutputStream(3)) {
            out.write("abc".getBytes());
        }
        assertArrayEquals("abc".getBytes(), ByteStreams.toByteArray(FileSystem.getInstance().getFile(c.uri()).getInputStream()));

        TreeProvider.root = app.getFilesDir();
        ProviderInfo provider = new ProviderInfo();
        provider.authority = TREE_AUTHORITY;
        Robolectric.buildContentProvider(TreeProvider.class).create(provider);
        ResolveInfo resolved = new ResolveInfo();
        resolved.providerInfo = provider;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), resolved);

        Uri tree = DocumentsContract.buildDocumentUriUsingTree(DocumentsContract.buildTreeDocumentUri(TREE_AUTHORITY, "a"), "a");
        File2 documents = FileSystem.getInstance().getFile(tree);
        assertTrue(documents instanceof DocumentFile);
        assertTrue(documents.getFileInfo().isDir);
        List<FileInfo> docs = documents.listChildren();
        assertEquals(3, docs.size());
        FileInfo doc = child(docs, "b.txt");
        assertEquals(5, doc.size);
        assertEquals(MimeType.parse("text/plain"), doc.mimetype);
        // listed in name order: b.txt's description stays its own
        assertEquals("greeting", doc.extras.get("file_description"));
        assertNull(child(docs, "c").extras.get("file_description"));
        assertTrue(child(docs, "sub").isDir);
        assertEquals(3, documents.getChildren().size());
        assertArrayEquals("hello".getBytes(), ByteStreams.toByteArray(FileSystem.getInstance().getFile(doc.uri()).getInputStream()));

        FileInfo.Builder note = FileInfo.builder().setUri(Uri.fromFile(new File(dir, "n.txt")));
        FileInfo made = documents.createChild(note.build(), false);
        assertTrue(new File(dir, "n.txt").isFile() && made.exists && made.name.equals("n.txt"));
        FileInfo renamed = FileSystem.getInstance().getFile(made.uri()).rename("m.txt", false);
        assertTrue(new File(dir, "m.txt").isFile() && renamed.name.equals("m.txt"));
        assertTrue(FileSystem.getInstance().getFile(renamed.uri()).delete());
        assertFalse(new File(dir, "m.txt").exists());
    }

    @Test
    public void fileDetailsListItsLabelsAndValues() throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        FileDetailsDialog dialog = FileDetailsDialog.newInstance(Uri.fromFile(new File(dir, "b.txt")));
        dialog.show(activity.getSupportFragmentManager(), "details");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = dialog.getDialog().findViewById(R.id.lv_details);
        runUntil(() -> rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(android.R.id.text1)).getText() + "="
                    + ((TextView) rows.getChildAt(i).findViewById(android.R.id.text2)).getText());
        }
        assertTrue(texts.toString(), texts.contains("Name=b.txt"));
        assertTrue(texts.toString(), texts.contains("Size=5 B"));
        assertTrue(texts.toString(), texts.contains("Writable=Yes"));
    }

    @Test
    public void mkDirRetryAndPasswordResumeThePausedJob() throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        InfoJob.uri = Uri.fromFile(new File(dir, "new"));
        InfoJob.error = new NamedUriException(InfoJob.uri, "new");
        JobSender.sendSubmit(app, new JobArgs(new JobClass(InfoJob.class), false), null);
        runUntil(() -> findDialog(activity, MkDirFailedDialog.class) != null);
        MkDirFailedDialog mkDirFailed = findDialog(activity, MkDirFailedDialog.class);
        assertEquals("Could not create the folder new", ((TextView) mkDirFailed.getDialog().findViewById(R.id.tv_message)).getText().toString());
        mkDirFailed.getDialog().findViewById(R.id.dialog_positive).performClick();
        runUntil(() -> InfoJob.runs == 2 && shadowOf(jobs.service().get()).isStoppedBySelf());

        FileSystem.register(new LockedFileSystem());
        InfoJob.uri = Uri.parse("locked://host/file");
        InfoJob.error = null;
        InfoJob.runs = 0;
        JobSender.sendSubmit(app, new JobArgs(new JobClass(InfoJob.class), false), null);
        runUntil(() -> findDialog(activity, PasswordDialog.class) != null);
        PasswordDialog password = findDialog(activity, PasswordDialog.class);
        EditText[] inputs = {password.getDialog().findViewById(R.string.username), password.getDialog().findViewById(R.string.password)};
        inputs[0].setText("ann");
        inputs[1].setText("secret");
        password.getDialog().findViewById(R.id.dialog_positive).performClick();
        runUntil(() -> InfoJob.runs == 2);
        assertEquals("ann", LockedFileSystem.applied.get(R.string.username));
        assertEquals("secret", LockedFileSystem.applied.get(R.string.password));
        assertFalse(findDialog(activity, PasswordDialog.class) != null && findDialog(activity, PasswordDialog.class).getDialog() != null);
    }

    @Test
    public void credentialsAreStoredEncryptedAndACorruptOneIsReported() throws Exception {
        SecureStore.instance.put("sftp://host", "secret", true);
        String stored = app.getSharedPreferences("secure_store", 0).getString("sftp://host", "");
        assertFalse(stored.contains("secret"));
        assertEquals("secret", SecureStore.instance.get("sftp://host").get());
        app.getSharedPreferences("secure_store", 0).edit().putString("sftp://host", stored.substring(0, stored.length() - 4)).commit();
        try {
            SecureStore.instance.get("sftp://host");
            throw new AssertionError("corrupt value read");
        } catch (CredentialsCorruptException expected) {
        }
        SecureStore.instance.remove("sftp://host");
        assertFalse(SecureStore.instance.contains("sftp://host") || SecureStore.instance.get("sftp://host").isPresent());
    }

    /** Files of a server, read through a scheme the device doesn't hold. */
    static class RemoteFileSystem extends BaseFileSystem {
        static File server;

        @Override
        public ImmutableSet<String> getSchemes() {
            return ImmutableSet.of("remote");
        }

        @Override
        protected File2 createFile(Uri uri) {
            return new BaseFile(uri, this) {
                final File file = new File(server, uri.getLastPathSegment());

                @Override
                public FileInfo.Builder populateInfo(FileInfo.Builder builder) {
                    builder.exists = builder.isFile = true;
                    builder.size = file.length();
                    builder.lastModified = file.lastModified();
                    return builder;
                }

                @Override
                public List<File2> getChildren() {
                    return new ArrayList<>();
                }

                @Override
                public InputStream getInputStream() {
                    try {
                        return new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        throw new ItemNotFoundException(uri);
                    }
                }
            };
        }
    }

    private Intent openAsText(MainActivity2 activity, Uri uri) throws InterruptedException {
        OpenAsDialog dialog = OpenAsDialog.newInstance(uri);
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.ll_open_as_text).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void remoteFileOpensAsChosenTypeFromTheCacheRefreshedWhenStale() throws Exception {
        RemoteFileSystem.server = new File(app.getFilesDir(), "server");
        RemoteFileSystem.server.mkdirs();
        File remote = new File(RemoteFileSystem.server, "notes");
        Files.write("v1".getBytes(), remote);
        remote.setLastModified(1000);
        FileSystem.register(new RemoteFileSystem());
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

        Intent view = openAsText(activity, Uri.parse("remote://host/notes"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().getPath().startsWith("/file/") && view.getData().getPath().contains("/filesystem/"));
        assertArrayEquals("v1".getBytes(), ByteStreams.toByteArray(app.getContentResolver().openInputStream(view.getData())));
        assertEquals(view.getData(), openAsText(activity, Uri.parse("remote://host/notes")).getData());

        Files.write("v2".getBytes(), remote);
        remote.setLastModified(System.currentTimeMillis() + 60000);
        Intent again = openAsText(activity, Uri.parse("remote://host/notes"));
        assertFalse(again.getData().equals(view.getData()));
        assertArrayEquals("v2".getBytes(), ByteStreams.toByteArray(app.getContentResolver().openInputStream(again.getData())));
    }

    private <T extends AppDialogFragment> T pauseOn(MainActivity2 activity, AppException error, Class<T> dialog) throws Exception {
        InfoJob.uri = Uri.fromFile(new File(dir, "b.txt"));
        InfoJob.error = error;
        InfoJob.runs = 0;
        InfoJob.command = null;
        JobSender.sendSubmit(app, new JobArgs(new JobClass(InfoJob.class), false), null);
        runUntil(() -> findDialog(activity, dialog) != null && findDialog(activity, dialog).getDialog() != null);
        return findDialog(activity, dialog);
    }

    @Test
    public void conflictAnswersResumeThePausedJob() throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Files.write("x".getBytes(), new File(dir, "sub/b.txt"));
        DuplicateFileException duplicate = new DuplicateFileException(Uri.fromFile(new File(dir, "b.txt")), Uri.fromFile(new File(dir, "sub/b.txt")), "b.txt");
        CopyConflictDialog conflict = pauseOn(activity, duplicate, CopyConflictDialog.class);
        TextView overwrite = conflict.getDialog().findViewById(R.id.dialog_positive);
        runUntil(() -> overwrite.getText().toString().equals("Overwrite"));
        DialogDriver.click(conflict, R.id.dialog_neutral);
        runUntil(() -> findDialog(activity, RenameJobCommandDialog.class) != null);
        RenameJobCommandDialog rename = findDialog(activity, RenameJobCommandDialog.class);
        ((EditText) rename.getDialog().findViewById(R.id.et_input_one)).setText("b.md");
        DialogDriver.click(rename, R.id.dialog_positive);
        runUntil(() -> findDialog(activity, ExtensionChangeDialog.class) != null);
        DialogDriver.click(findDialog(activity, ExtensionChangeDialog.class), R.id.dialog_positive);
        runUntil(() -> InfoJob.runs == 2);
        assertEquals("b.md", ((RenameCommand) InfoJob.command).newName);

        DialogDriver.click(pauseOn(activity, duplicate, CopyConflictDialog.class), R.id.dialog_positive);
        runUntil(() -> InfoJob.runs == 2);
        assertTrue(InfoJob.command instanceof OverwriteCommand);

        NameConflictDialog2 invalid = pauseOn(activity, new SearchQuery(InfoJob.uri, "b.txt", ImmutableList.of(":"), true), NameConflictDialog2.class);
        assertEquals("Conflict with b.txt\nInvalid characters: :", ((TextView) invalid.getDialog().findViewById(R.id.tv_message)).getText().toString());
        DialogDriver.click(invalid, R.id.dialog_neutral);
        runUntil(() -> InfoJob.runs == 2);
        assertTrue(InfoJob.command instanceof SkipCommand);
    }

    @Test
    public void sdCardGrantTakesTheTreePermissionAndResumesTheJob() throws Exception {
        File card = new File(app.getFilesDir(), "card");
        card.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setFsUuid("1234-5678").setIsPrimary(false).build());
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        InfoJob.uri = Uri.fromFile(card);
        InfoJob.error = new FileSystemException();
        InfoJob.runs = 0;
        JobId id = JobSender.sendSubmit(app, new JobArgs(new JobClass(InfoJob.class), false), null);
        runUntil(() -> InfoJob.runs == 1 && findDialog(activity, RetryDialog.class) != null);

        DocumentTreeDialog grant = DocumentTreeDialog.newInstance(Uri.fromFile(new File(card, "x")), id);
        grant.show(activity.getSupportFragmentManager(), "grant");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Grant access to SD card", ((TextView) grant.getDialog().findViewById(R.id.dialog_title)).getText().toString());
        DialogDriver.click(grant, R.id.dialog_positive);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("That is not the root of SD card. Choose it again.", ((TextView) grant.getDialog().findViewById(R.id.tv_message)).getText().toString());

        Uri root = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-5678:");
        DialogDriver.click(grant, R.id.dialog_positive);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(root));
        runUntil(() -> InfoJob.runs == 2);
        assertEquals(root, app.getContentResolver().getPersistedUriPermissions().get(1).getUri());
    }
}
