/*
 * Drives the Sync screen against the test gateway and checks the local rows afterwards. The first
 * test admits a student with a photo and marks attendance while the student has a negative local
 * id. It then checks the four pending uploads the screen lists and runs the upload. Finally it
 * checks that the local student, enrolment, attendance and photo rows carry the keys the gateway
 * assigned, and that the photo downloads back byte for byte. The second test stops the gateway
 * first and checks that both pending rows stay queued with one try each and an "Uploading error"
 * toast.
 */
package org.ralnorix.app.android.digisis.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.ralnorix.app.android.digisis.activity.SyncUpActivity;
import org.ralnorix.app.android.digisis.communication.CommiunicationTask;
import org.ralnorix.app.android.digisis.database.DBManager;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.robolectric.shadows.ShadowToast;

public class SyncUpActivityTest extends AppTestCase {

    /**
     * Today's date in the yyyy-MM-dd form that the admission and attendance calls take. JUnit
     * creates a new instance for each test, so this value is per test.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Test
    public void syncSendsTheRowsAndTheChildrenFollowTheServerKeys() throws Exception {
        MainActivity home = newUserGetsGoing();
        DBManager db = db();
        long year = App.getInstance().getAppSettings().getRunningAcademicYearInfo().getYearId();
        admitWithPhoto("Nadia Islam");
        // get(0) throws if the admission was not saved, because the name lookup then finds no
        // student.
        StudentBasicInfo admitted = db.getStudentForAttendence(1, 1, 1, today, "Nadia", year).get(0);
        // The attendance is saved with the student's local ids, so the upload has to rewrite them
        // to server keys.
        db.saveStudentAttendence(admitted.getStdId(), admitted.getCurrentStudentInfo().getEnrollId(), 1, 11, 1, today, 0L, null, 0L);

        SyncUpActivity sync = openSyncScreen(home);
        ListView list = sync.findViewById(R.id.lvSyncUp);
        Set<String> tables = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            tables.add(((TextView) row.findViewById(R.id.tvTableName)).getText() + " " + ((TextView) row.findViewById(R.id.tvCreateType)).getText());
        }
        // Each entry is table name plus action: the photo, the two student tables and the
        // attendance are all queued as creates.
        assertEquals(Set.of("Image vault Create", "Student basic info Create", "Student info Create", "Student attendance Create"), tables);
        // Before upload the student still has a negative, device-local id.
        assertTrue(admitted.getStdId() < 0);

        sync.findViewById(R.id.btnSyncUp).performClick();
        pressDialogButton(1);
        // The list empties only once every queued row has been uploaded.
        waitFor(() -> list.getAdapter().getCount() == 0);

        // The gateway row is found by name, so the test learns which std_id the server gave it.
        long serverStdId = row(gateway.rows("student_basic_info"), "std_name", "Nadia Islam").getLong("std_id");
        StudentBasicInfo synced = db.getStudentForAttendence(1, 1, 1, today, "Nadia", year).get(0);
        // The local student now carries the server key instead of its negative id.
        assertEquals(serverStdId, synced.getStdId());
        // The child rows are found by the server std_id, which shows their foreign keys were
        // rewritten as well.
        assertEquals(row(gateway.rows("student_info"), "std_id", "" + serverStdId).getLong("enroll_id"), synced.getCurrentStudentInfo().getEnrollId());
        assertEquals(row(gateway.rows("student_attendance"), "std_id", "" + serverStdId).getLong("att_id"), synced.getCurrentStudentAttendance().getAttId());
        assertEquals(row(gateway.rows("image_vault"), "img_ref", "" + synced.getImgRef()).getLong("img_id"), synced.getImageVault().getImgId());
        // The stored image path is relative to the app data dir (see admitWithPhoto), so the
        // prefix is added back here.
        File photo = new File(App.getInstance().getAppDataDir() + synced.getImageVault().getImagePath());
        byte[] taken = Files.readAllBytes(photo.toPath());
        // The file is deleted first, so the download below has to write it anew.
        assertTrue(photo.delete());
        CommiunicationTask.downloadImageVaults(app, new ArrayList<>(List.of(synced.getImageVault())));
        assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
        assertTrue(db.getSyncUps(0).isEmpty());
    }

    @Test
    public void anUnreachableGatewayLeavesTheRowsPendingAfterEveryTableIsTried() throws Exception {
        MainActivity home = newUserGetsGoing();
        checkIn("teacher1", "1234");
        long year = App.getInstance().getAppSettings().getRunningAcademicYearInfo().getYearId();
        StudentBasicInfo nayeem = db().getStudentForAttendence(1, 1, 2, today, "Nayeem", year).get(0);
        db().saveStudentAttendence(nayeem.getStdId(), nayeem.getCurrentStudentInfo().getEnrollId(), 1, 11, 1, today, 0L, null, 0L);
        gateway.stop();

        SyncUpActivity sync = openSyncScreen(home);
        ListView list = sync.findViewById(R.id.lvSyncUp);
        // Only the two attendance rows are pending, as the final assertion shows.
        assertEquals(2, list.getAdapter().getCount());
        // The adapter object is kept to detect the reload. A failed upload leaves the rows queued,
        // so waiting for the count to drop would never end.
        Object shown = list.getAdapter();
        // This clears earlier toasts, so only a toast from this upload can be read below.
        ShadowToast.reset();
        sync.findViewById(R.id.btnSyncUp).performClick();
        pressDialogButton(1);
        // the list is loaded again once the chain has passed every table
        waitFor(() -> list.getAdapter() != shown);
        assertEquals("Uploading error", toast());
        Set<String> tries = new HashSet<>();
        for (SyncUp syncUp : db().getSyncUps(0)) {
            tries.add(syncUp.getTableName() + " " + syncUp.getNoOfTry());
        }
        // Each pending row has been tried exactly once and is still queued.
        assertEquals(Set.of("student_attendance 1", "teacher_attendance 1"), tries);
    }

    /** As the admission screen saves a new student with a photo taken (SAVE_STUDENT). */
    private void admitWithPhoto(String name) throws Exception {
        StudentBasicInfo student = new StudentBasicInfo();
        student.getCurrentStudentInfo().setYearId(App.getInstance().getAppSettings().getRunningAcademicYearInfo().getYearId());
        student.getCurrentStudentInfo().setClassId(1);
        student.getCurrentStudentInfo().setSectionId(1L);
        student.getCurrentStudentInfo().setRollNumber(40);
        student.setStdCode(db().getNextStudentCode("D10101", 1));
        student.setStdName(name);
        student.setFatherName("Rafiq Islam");
        student.setMotherName("Shapla Begum");
        student.setAddress("Village 5, Riverside");
        student.setDob("2019-03-01");
        student.setGender("F");
        student.setAdmissionDate(today);
        student.setClassId(1);
        student.setSchId(1);
        student.setLocationId(1);
        student.setState(1L);
        // The photo file is named after the student code with a .jpg suffix.
        String photo = App.getInstance().getStudentImageDir("101", today.substring(0, 4), "01") + student.getStdCode() + ".jpg";
        // These four bytes are the content the download check later compares against.
        Files.write(new File(photo).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // This is "11" followed by the current time in milliseconds. A 13-digit millisecond value
        // gives a 15-digit number, well below the 19 digits of Long.MAX_VALUE.
        long imgRef = Long.parseLong("11" + System.currentTimeMillis());
        ImageVault image = student.getImageVault();
        // The path is stored relative to the app data dir; the first test adds the prefix back to
        // find the file.
        image.setImagePath(photo.replace(App.getInstance().getAppDataDir(), ""));
        image.setCreate(true);
        image.setImgRef(imgRef);
        image.setSchId(1);
        image.setUserId(11);
        student.setImgRef(imgRef);
        // A one-element array lets the listener lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] done = new boolean[1];
        ServiceTask task = new ServiceTask(app, ServiceType.SAVE_STUDENT);
        task.setParam(student);
        // The listener reads the save result as a Boolean under "DATA0"; a false result keeps the
        // wait below going.
        task.setCompleteListener(message -> done[0] = (Boolean) message.getData().getSerializable("DATA0"));
        task.execute();
        waitFor(() -> done[0]);
    }

    /** Main menu "Sync", then the screen it starts, with its list loaded. */
    private SyncUpActivity openSyncScreen(MainActivity home) throws Exception {
        Intent intent = menu(home, "Sync");
        assertEquals(SyncUpActivity.class.getName(), intent.getComponent().getClassName());
        SyncUpActivity sync = start(SyncUpActivity.class, intent);
        ListView list = sync.findViewById(R.id.lvSyncUp);
        // The adapter is null until the screen has loaded its list, so a non-null adapter means
        // the list is ready.
        waitFor(() -> list.getAdapter() != null);
        return sync;
    }
}
