-- Schema of the local database DigiSIS.sqlite (asset, copied on first run by DBManager).
-- Build: sqlite3 DigiSIS.sqlite ".read src/main/db/DigiSIS.sql" on an empty file.
-- Columns are those the code uses. Local keys are negative (getNextId), server keys positive;
-- tables the app writes and uploads key on INTEGER PRIMARY KEY (the insert rowid is the key).
-- Times: GEN_TIME/UPDATE_TIME and sync_up times in epoch ms; dates 'yyyy-MM-dd' text.
-- DBManager switches PRAGMA foreign_keys=ON on every open: the child keys of uploaded rows
-- follow a parent whose local key is replaced by the server key (ON UPDATE CASCADE).

BEGIN TRANSACTION;

-- sync machinery

CREATE TABLE sync_ref_table (
    TBL_ID          INTEGER PRIMARY KEY,
    TBL_NAME        TEXT NOT NULL,
    SYNC_TYPE       TEXT NOT NULL,   -- 'D' download (MY_DATA), 'U' upload
    SYNC_PRIORITY   INTEGER,         -- higher first
    PRIMARY_KEY     TEXT,
    CURRENT_VERSION TEXT,            -- 'T' tables: JSON array [{"k":agentId,"v":ms}]
    TBL_TYPE        TEXT             -- 'T' versioned per agent, 'C' server version
);

CREATE TABLE sync_up (
    SYNC_ID          INTEGER PRIMARY KEY,
    TBL_ID           INTEGER,
    ROW_ID           INTEGER,
    CREATE_TIME      INTEGER,
    LAST_UPDATE_TIME INTEGER,
    SYNC_TIME        INTEGER,
    COMPLETE_TIME    INTEGER,
    NO_OF_TRY        INTEGER DEFAULT 0,
    REF_NO           TEXT,
    STATE            INTEGER,
    ACTION_FLAG      TEXT
);

-- menus and features

CREATE TABLE system_submenu (
    SUB_MENU_ID           INTEGER PRIMARY KEY,
    SUB_MENU_NAME         TEXT,
    PARENT_MENU_ID        INTEGER,
    PRIMARY_COLOR         TEXT,
    PRIMARY_FRONT_COLOR   TEXT,
    SECONDARY_COLOR       TEXT,
    SECONDARY_FRONT_COLOR TEXT,
    BACKGROUND            TEXT,
    MENU_ICON             TEXT,
    STATE                 INTEGER
);

CREATE TABLE system_feature (
    FEATURE_ID      INTEGER PRIMARY KEY,
    FEATURE_NAME    TEXT,
    FEATURE_DESC    TEXT,
    ACTION_NAME     TEXT,
    CONTROLLER_NAME TEXT,
    STATE           INTEGER
);

CREATE TABLE user_feature (
    USER_ID    INTEGER,
    FEATURE_ID INTEGER,
    PRIMARY KEY (USER_ID, FEATURE_ID)
);

CREATE TABLE system_submenu_feature (
    SUB_MENU_ID INTEGER,
    FEATURE_ID  INTEGER,
    PRIMARY KEY (SUB_MENU_ID, FEATURE_ID)
);

-- device, school, users

CREATE TABLE agent (
    agent_id               INTEGER PRIMARY KEY,
    agent_code             TEXT,
    device_identity_number TEXT,
    sch_id                 INTEGER,
    create_date            TEXT,
    state                  INTEGER
);

CREATE TABLE school (
    SCH_ID      INTEGER PRIMARY KEY,
    SCH_NAME    TEXT,
    SCH_CODE    TEXT,
    LOCATION_ID INTEGER,
    STATE       INTEGER
);

CREATE TABLE user_info (
    USER_ID              INTEGER PRIMARY KEY,
    USER_LOGIN_ID        TEXT,
    USER_PASS            TEXT,
    USER_NAME            TEXT,
    GENDER               TEXT,
    EMAIL_ADDRS          TEXT,
    MOBILE_NO            TEXT,
    ASSIGNED_MOBILE_IMEI TEXT,
    STATE                INTEGER
);

CREATE TABLE school_teacher (
    USER_ID  INTEGER,
    SCH_ID   INTEGER,
    END_DATE TEXT,
    PRIMARY KEY (USER_ID, SCH_ID)
);

CREATE TABLE access_log (
    ACCESS_ID   INTEGER PRIMARY KEY,
    LOGIN_TIME  INTEGER,
    LOGOUT_TIME INTEGER,
    STATE       INTEGER,
    USER_ID     INTEGER,
    MODULE_ID   TEXT
);

-- academic structure and calendar

CREATE TABLE academic_year_info (
    YEAR_ID         INTEGER PRIMARY KEY,
    YEAR_NAME       TEXT,
    YEAR_START_DATE TEXT,
    YEAR_END_DATE   TEXT
);

-- key as model AcademicYear (sch_year_id); the access-log columns are written by loginAccessLog
CREATE TABLE academic_year (
    SCH_YEAR_ID   INTEGER PRIMARY KEY,
    YEAR_ID       INTEGER,
    SCH_ID        INTEGER,
    RUNNING_STATE INTEGER,
    ACCESS_ID     INTEGER,
    LOGIN_TIME    INTEGER,
    LOGOUT_TIME   INTEGER,
    STATE         INTEGER,
    USER_ID       INTEGER,
    MODULE_ID     TEXT
);

CREATE TABLE class_info (
    CLASS_ID   INTEGER PRIMARY KEY,
    CLASS_NAME TEXT,
    CLASS_CODE TEXT,
    STATE      INTEGER
);

CREATE TABLE section (
    SECTION_ID   INTEGER PRIMARY KEY,
    SECTION_NAME TEXT,
    SECTION_DESC TEXT
);

-- attendance windows 'HH:mm:ss'
CREATE TABLE school_class (
    SCH_CLASS_ID                   INTEGER PRIMARY KEY,
    SCH_ID                         INTEGER,
    CLASS_ID                       INTEGER,
    SECTION_ID                     INTEGER,
    YEAR_ID                        INTEGER,
    STATE                          INTEGER,
    ATTENDANCE_ELIGIBLE_START_TIME TEXT,
    ATTENDANCE_ELIGIBLE_END_TIME   TEXT,
    STD_ATTENDANCE_CUTOFF_TIME     TEXT,
    SYNC_DATE                      TEXT
);

CREATE TABLE class_teacher (
    SCH_ID     INTEGER,
    CLASS_ID   INTEGER,
    SECTION_ID INTEGER,
    USER_ID    INTEGER,
    PRIMARY KEY (SCH_ID, CLASS_ID, SECTION_ID, USER_ID)
);

CREATE TABLE digi_calendar (
    CAL_ID   INTEGER PRIMARY KEY,
    SCH_ID   INTEGER,
    CAL_DATE TEXT,
    DAYOFF   INTEGER
);

CREATE TABLE digi_calendar_detail (
    CAL_ID     INTEGER,
    EVENT_DESC TEXT,
    STATE      INTEGER,
    PRIMARY KEY (CAL_ID, EVENT_DESC)
);

-- times 'HH:mm:ss'
CREATE TABLE teacher_attendance_cutoff_time (
    SCH_ID                         INTEGER PRIMARY KEY,
    ATTENDANCE_CUTOFF_TIME         TEXT,
    ATTENDANCE_ELIGIBLE_START_TIME TEXT,
    ATTENDANCE_ELIGIBLE_END_TIME   TEXT
);

-- lookups

CREATE TABLE sys_text (
    TEXT_ID INTEGER PRIMARY KEY,
    PURPOSE TEXT,
    NAME    TEXT,
    CAPTION TEXT
);

CREATE TABLE gender_label_age_boundary (
    GENDER       TEXT,
    GENDER_LABEL TEXT,
    AGE_START    INTEGER,
    AGE_END      INTEGER,
    PRIMARY KEY (GENDER, AGE_START, AGE_END)
);

CREATE TABLE enum_absence_reason_labels (
    ABSENCE_REASON TEXT PRIMARY KEY
);

CREATE TABLE enum_occupation_labels (
    OCCUPATION_LABEL TEXT PRIMARY KEY
);

CREATE TABLE enum_religion_labels (
    RELIGION_NAME TEXT PRIMARY KEY
);

CREATE TABLE enum_visitor_type_labels (
    VISITOR_TYPE TEXT PRIMARY KEY
);

CREATE TABLE enum_meeting_type_labels (
    MEETING_TYPE TEXT PRIMARY KEY
);

-- exams (reference)

CREATE TABLE exam_type (
    EXAM_TYPE_ID INTEGER PRIMARY KEY,
    IS_IMPACTFUL INTEGER
);

CREATE TABLE exam_info (
    EXAM_ID      INTEGER PRIMARY KEY,
    EXAM_NAME    TEXT,
    EXAM_TYPE_ID INTEGER,
    SEQUENCE     INTEGER
);

CREATE TABLE subject_info (
    SUBJECT_ID    INTEGER PRIMARY KEY,
    SUBJECT_NAME  TEXT,
    SUBJECT_TITLE TEXT,
    SUBJECT_CODE  TEXT
);

CREATE TABLE mark_type (
    MARK_TYPE_ID       INTEGER PRIMARY KEY,
    MARK_TYPE_NAME     TEXT,
    MARK_TYPE_CODE     TEXT,
    DEFAULT_PERCENTILE REAL,
    COL_MARK_TYPE      TEXT,
    COL_MARK_TYPE_SEQ  INTEGER,
    STATE              INTEGER
);

CREATE TABLE school_class_subject (
    SCH_CLASS_SUBJECT_ID   INTEGER PRIMARY KEY,
    SCH_ID                 INTEGER,
    CLASS_ID               INTEGER,
    SECTION_ID             INTEGER,
    YEAR_ID                INTEGER,
    SUBJECT_ID             INTEGER,
    STATE                  INTEGER,
    PERIOD_START           TEXT,
    PERIOD_END             TEXT,
    RESPONSIBLE_TEACHER_ID INTEGER
);

CREATE TABLE school_class_subject_mark (
    SCH_CLASS_SUBJECT_MARK_ID INTEGER PRIMARY KEY,
    SCH_CLASS_SUBJECT_ID      INTEGER,
    MARK_TYPE_ID              INTEGER,
    MARK_PERCENTILE           REAL,
    STATE                     INTEGER
);

CREATE TABLE exam_routine_info (
    EXAM_ROUTINE_ID INTEGER PRIMARY KEY,
    EXAM_ID         INTEGER,
    YEAR_ID         INTEGER,
    SCH_ID          INTEGER,
    CLASS_ID        INTEGER,
    SECTION_ID      INTEGER,
    SUBJECT_ID      INTEGER,
    MARK_TYPE_ID    INTEGER,
    EXAM_DATE       TEXT,
    EXAM_START_TIME TEXT,
    EXAM_END_TIME   TEXT,
    DURATION        TEXT,
    STATE           INTEGER
);

-- marks on a 0-100 scale
CREATE TABLE grade_info (
    GRADE_ID          INTEGER PRIMARY KEY,
    GRADE_NAME        TEXT,
    GRADE_POINT       REAL,
    GRADE_POINT_FLOOR REAL,
    MARK_FROM         REAL,
    MARK_UP_TO        REAL,
    STATE             INTEGER
);

-- written by the app and uploaded (sync_ref_table 'U' + 'D' rows)

CREATE TABLE image_vault (
    IMG_ID      INTEGER PRIMARY KEY,
    IMG_REF     INTEGER,
    IMAGE_PATH  TEXT,
    SCH_ID      INTEGER,
    USER_ID     INTEGER,
    GEN_TIME    INTEGER,
    UPDATE_TIME INTEGER,
    AGENT_ID    INTEGER
);

CREATE TABLE student_basic_info (
    STD_ID            INTEGER PRIMARY KEY,
    STD_CODE          TEXT,
    STD_NAME          TEXT,
    FATHER_NAME       TEXT,
    MOTHER_NAME       TEXT,
    ADDRESS           TEXT,
    ADMISSION_DATE    TEXT,
    CLASS_ID          INTEGER,
    SCH_ID            INTEGER,
    LOCATION_ID       INTEGER,
    STATE             INTEGER,
    IMG_REF           INTEGER,
    DOB               TEXT,
    GENDER            TEXT,
    RELIGION          TEXT,
    FATHER_OCCUPATION TEXT,
    MOTHER_OCCUPATION TEXT,
    CONTACT_NUMBER    TEXT,
    GEN_TIME          INTEGER,
    UPDATE_TIME       INTEGER,
    AGENT_ID          INTEGER
);

-- enrollment of a student in a year/class
CREATE TABLE student_info (
    ENROLL_ID   INTEGER PRIMARY KEY,
    STD_ID      INTEGER REFERENCES student_basic_info(STD_ID) ON UPDATE CASCADE,
    YEAR_ID     INTEGER,
    SCH_ID      INTEGER,
    CLASS_ID    INTEGER,
    SECTION_ID  INTEGER,
    ROLL_NUMBER INTEGER,
    ENROLL_DATE TEXT,
    GEN_TIME    INTEGER,
    UPDATE_TIME INTEGER,
    AGENT_ID    INTEGER
);

CREATE TABLE student_year_change_hist (
    STD_YEAR_CHANGE_HIST_ID INTEGER PRIMARY KEY,
    ENROLL_ID               INTEGER REFERENCES student_info(ENROLL_ID) ON UPDATE CASCADE,
    SCH_ID                  INTEGER,
    STD_ID                  INTEGER REFERENCES student_basic_info(STD_ID) ON UPDATE CASCADE,
    ENROLL_YEAR_ID          INTEGER,
    ENROLL_CLASS_ID         INTEGER,
    ENROL_SECTION_ID        INTEGER,
    ENROLL_ROLL_NUMBER      INTEGER,
    TOTAL_MARKS_EARNED      REAL,
    GPA_SCORED              REAL,
    USER_ID                 INTEGER,
    SCHOOLING_COMPLETE      INTEGER,
    LEFT_OUT                INTEGER,
    GEN_TIME                INTEGER,
    UPDATE_TIME             INTEGER,
    AGENT_ID                INTEGER
);

CREATE TABLE student_year_change_remarks (
    STD_YEAR_CHANGE_REMARKS_ID INTEGER PRIMARY KEY,
    STD_YEAR_CHANGE_HIST_ID    INTEGER REFERENCES student_year_change_hist(STD_YEAR_CHANGE_HIST_ID) ON UPDATE CASCADE,
    PROMO_REMARKS              TEXT,
    GEN_TIME                   INTEGER,
    UPDATE_TIME                INTEGER,
    AGENT_ID                   INTEGER
);

CREATE TABLE student_attendance (
    ATT_ID         INTEGER PRIMARY KEY,
    STD_ID         INTEGER REFERENCES student_basic_info(STD_ID) ON UPDATE CASCADE,
    ENROLL_ID      INTEGER REFERENCES student_info(ENROLL_ID) ON UPDATE CASCADE,
    SCH_ID         INTEGER,
    USER_ID        INTEGER,
    ATT_DATE       TEXT,
    STATE          INTEGER,
    LATE_ATT       INTEGER,
    ATT_DELAY      INTEGER,
    ABSENCE_REASON TEXT,
    GEN_TIME       INTEGER,
    UPDATE_TIME    INTEGER,
    AGENT_ID       INTEGER
);

-- ATT_TIME/ATT_OUT_TIME 'yyyy-MM-dd HH:mm:ss.SSS'
CREATE TABLE teacher_attendance (
    ATT_ID       INTEGER PRIMARY KEY,
    SCH_ID       INTEGER,
    USER_ID      INTEGER,
    ATT_TIME     TEXT,
    ATT_OUT_TIME TEXT,
    CREATE_TIME  TEXT,
    LATE_ATT     INTEGER,
    ATT_DELAY    INTEGER,
    GEN_TIME     INTEGER,
    UPDATE_TIME  INTEGER,
    AGENT_ID     INTEGER
);

-- STD_ID is written only for server (positive) students
CREATE TABLE user_schedule (
    SCHED_ID       INTEGER PRIMARY KEY,
    SCH_ID         INTEGER,
    STD_ID         INTEGER,
    USER_ID        INTEGER,
    EVENT_ID       INTEGER,
    SCHED_DESC     TEXT,
    SCHED_DATE     TEXT,
    SCHED_TYPE     TEXT,
    SCHED_STATE    INTEGER,
    SCHED_VALIDITY INTEGER,
    SCHED_REF      TEXT,
    ATTENDED_DATE  TEXT,
    CREATE_DATE    TEXT,
    STATE          INTEGER,
    GEN_TIME       INTEGER,
    UPDATE_TIME    INTEGER,
    AGENT_ID       INTEGER
);

CREATE TABLE user_schedule_outcome (
    SCHED_OUT_ID INTEGER PRIMARY KEY,
    SCHED_ID     INTEGER REFERENCES user_schedule(SCHED_ID) ON UPDATE CASCADE,
    TEXT_ID      INTEGER,
    FINDINGS     TEXT,
    LATITUDE     REAL,
    LONGITUDE    REAL,
    CREATE_DATE  TEXT,
    GEN_TIME     INTEGER,
    UPDATE_TIME  INTEGER,
    AGENT_ID     INTEGER
);

CREATE TABLE exam_marks_info (
    EXAM_MARKS_INFO_ID INTEGER PRIMARY KEY,
    STD_ID             INTEGER REFERENCES student_basic_info(STD_ID) ON UPDATE CASCADE,
    YEAR_ID            INTEGER,
    SCH_ID             INTEGER,
    CLASS_ID           INTEGER,
    SECTION_ID         INTEGER,
    EXAM_ID            INTEGER,
    SUBJECT_ID         INTEGER,
    COL_MARK_TYPE_1    REAL,
    COL_MARK_TYPE_2    REAL,
    COL_MARK_TYPE_3    REAL,
    COL_MARK_TYPE_4    REAL,
    COL_MARK_TYPE_5    REAL,
    COL_MARK_TYPE_6    REAL,
    COL_MARK_TYPE_7    REAL,
    COL_MARK_TYPE_8    REAL,
    COL_MARK_TYPE_9    REAL,
    COL_MARK_TYPE_10   REAL,
    REMARKS            TEXT,
    TOTAL_MARKS        REAL,
    GRADE_ID           INTEGER,
    GEN_TIME           INTEGER,
    UPDATE_TIME        INTEGER,
    AGENT_ID           INTEGER
);

CREATE TABLE exam_result_info (
    EXAM_RESULT_ID INTEGER PRIMARY KEY,
    YEAR_ID        INTEGER,
    SCH_ID         INTEGER,
    CLASS_ID       INTEGER,
    EXAM_ID        INTEGER,
    STD_ID         INTEGER REFERENCES student_basic_info(STD_ID) ON UPDATE CASCADE,
    TOTAL_MARKS    REAL,
    GPA            REAL,
    GRADE_ID       INTEGER,
    PUBLISH_DATE   TEXT,
    IS_PUBLISHED   INTEGER,
    HAS_UPDATE     INTEGER,
    STATE          INTEGER,
    GEN_TIME       INTEGER,
    UPDATE_TIME    INTEGER,
    AGENT_ID       INTEGER
);

CREATE TABLE student_monthly_fee_info (
    MONTHLY_FEES_ID INTEGER PRIMARY KEY,
    STD_ID          INTEGER REFERENCES student_basic_info(STD_ID) ON UPDATE CASCADE,
    YEAR_ID         INTEGER,
    SCH_ID          INTEGER,
    CLASS_ID        INTEGER,
    SECTION_ID      INTEGER,
    MONTH_ID        INTEGER,
    IS_PAID         INTEGER,
    AMOUNT_IN_TAKA  REAL,
    REMARKS         TEXT,
    STATE           INTEGER,
    GEN_TIME        INTEGER,
    UPDATE_TIME     INTEGER,
    AGENT_ID        INTEGER
);

-- STD_ID 0 for topic rows (code of ethics, wall magazine): no foreign key
CREATE TABLE extra_curricular (
    CSCH_ID       INTEGER PRIMARY KEY,
    STD_ID        INTEGER,
    YEAR_ID       INTEGER,
    SCH_ID        INTEGER,
    CLASS_ID      INTEGER,
    SECTION_ID    INTEGER,
    MONTH_ID      INTEGER,
    CATEGORY      INTEGER,
    activity      TEXT,
    topic         TEXT,
    ANNOUNCE_DATE TEXT,
    STATE         INTEGER,
    GEN_TIME      INTEGER,
    UPDATE_TIME   INTEGER,
    AGENT_ID      INTEGER
);

-- CLASS_ID holds the comma separated class list
CREATE TABLE school_visit_info (
    VISIT_ID            INTEGER PRIMARY KEY,
    SCH_ID              INTEGER,
    YEAR_ID             INTEGER,
    CLASS_ID            TEXT,
    SECTION_ID          INTEGER,
    MONTH_ID            INTEGER,
    VISITOR_TYPE        TEXT,
    VISITOR_NAME        TEXT,
    VISITOR_DESIGNATION TEXT,
    VISIT_DATE          TEXT,
    TOTAL_PRESENT       TEXT,
    VISIT_FILE_REF      INTEGER,
    STATE               INTEGER,
    GEN_TIME            INTEGER,
    UPDATE_TIME         INTEGER,
    AGENT_ID            INTEGER
);

CREATE TABLE school_visit_class_info (
    VISIT_CLASS_ID INTEGER PRIMARY KEY,
    VISIT_ID       INTEGER REFERENCES school_visit_info(VISIT_ID) ON UPDATE CASCADE,
    SCH_ID         INTEGER,
    CLASS_ID       INTEGER,
    STATE          INTEGER,
    GEN_TIME       INTEGER,
    UPDATE_TIME    INTEGER,
    AGENT_ID       INTEGER
);

CREATE TABLE meeting_info (
    meeting_id      INTEGER PRIMARY KEY,
    meeting_type    TEXT,
    meeting_date    TEXT,
    male_attendee   INTEGER,
    female_attendee INTEGER,
    total_attendee  INTEGER,
    SCH_ID          INTEGER,
    YEAR_ID         INTEGER,
    CLASS_ID        INTEGER,
    SECTION_ID      INTEGER,
    MONTH_ID        INTEGER,
    file_ref        INTEGER,
    STATE           INTEGER,
    gen_time        INTEGER,
    UPDATE_TIME     INTEGER,
    AGENT_ID        INTEGER
);

-- local only

CREATE TABLE app_version_history (
    VERSION_ID          INTEGER PRIMARY KEY,
    VERSION_NAME        TEXT,
    VERSION_NUMBER      INTEGER,
    VERSION_DESC        TEXT,
    APP_NAME            TEXT,
    LANG_CODE           TEXT,
    APP_PATH            TEXT,
    APP_PATH_LOCAL      TEXT,
    RELEASE_DATE        INTEGER,
    UPDATE_DESC         TEXT,
    UPDATE_NOTIFICATION TEXT,
    INSTALL_FLAG        TEXT,
    INSTALL_DATE        TEXT,
    OPEN_DATE           TEXT,
    SEND_FLAG           INTEGER
);

-- child key columns (foreign keys, cascades)
CREATE INDEX student_info_std_id ON student_info(STD_ID);
CREATE INDEX student_year_change_hist_enroll_id ON student_year_change_hist(ENROLL_ID);
CREATE INDEX student_year_change_hist_std_id ON student_year_change_hist(STD_ID);
CREATE INDEX student_year_change_remarks_hist_id ON student_year_change_remarks(STD_YEAR_CHANGE_HIST_ID);
CREATE INDEX student_attendance_std_id ON student_attendance(STD_ID);
CREATE INDEX student_attendance_enroll_id ON student_attendance(ENROLL_ID);
CREATE INDEX user_schedule_outcome_sched_id ON user_schedule_outcome(SCHED_ID);
CREATE INDEX exam_marks_info_std_id ON exam_marks_info(STD_ID);
CREATE INDEX exam_result_info_std_id ON exam_result_info(STD_ID);
CREATE INDEX student_monthly_fee_info_std_id ON student_monthly_fee_info(STD_ID);
CREATE INDEX school_visit_class_info_visit_id ON school_visit_class_info(VISIT_ID);

-- Upload list ('U'): SyncUpData sends SYNC_PRIORITY DESC, so parents come first; a save
-- rolls back without its table's row here.
INSERT INTO sync_ref_table (TBL_ID, TBL_NAME, SYNC_TYPE, SYNC_PRIORITY, PRIMARY_KEY, CURRENT_VERSION, TBL_TYPE) VALUES
    (1,   'image_vault',                  'U', 160, 'IMG_ID',                     NULL, 'T'),
    (2,   'student_basic_info',           'U', 150, 'STD_ID',                     NULL, 'T'),
    (3,   'student_info',                 'U', 140, 'ENROLL_ID',                  NULL, 'T'),
    (4,   'student_year_change_hist',     'U', 130, 'STD_YEAR_CHANGE_HIST_ID',    NULL, 'T'),
    (5,   'student_year_change_remarks',  'U', 120, 'STD_YEAR_CHANGE_REMARKS_ID', NULL, 'T'),
    (6,   'student_attendance',           'U', 110, 'ATT_ID',                     NULL, 'T'),
    (7,   'exam_marks_info',              'U', 100, 'EXAM_MARKS_INFO_ID',         NULL, 'T'),
    (8,   'exam_result_info',             'U',  90, 'EXAM_RESULT_ID',             NULL, 'T'),
    (9,   'student_monthly_fee_info',     'U',  80, 'MONTHLY_FEES_ID',            NULL, 'T'),
    (10,  'extra_curricular',             'U',  70, 'CSCH_ID',                    NULL, 'T'),
    (11,  'user_schedule',                'U',  60, 'SCHED_ID',                   NULL, 'T'),
    (12,  'user_schedule_outcome',        'U',  50, 'SCHED_OUT_ID',               NULL, 'T'),
    (13,  'teacher_attendance',           'U',  40, 'ATT_ID',                     NULL, 'T'),
    (14,  'school_visit_info',            'U',  30, 'VISIT_ID',                   NULL, 'T'),
    (15,  'school_visit_class_info',      'U',  20, 'VISIT_CLASS_ID',             NULL, 'T'),
    (16,  'meeting_info',                 'U',  10, 'meeting_id',                 NULL, 'T');

-- Download list ('D', MY_DATA): written SYNC_PRIORITY DESC, reference tables first, then the
-- app's own tables parents first. 'C': CURRENT_VERSION is the server's last version;
-- 'T': per-agent MAX(UPDATE_TIME), starts as an empty JSON array.
INSERT INTO sync_ref_table (TBL_ID, TBL_NAME, SYNC_TYPE, SYNC_PRIORITY, PRIMARY_KEY, CURRENT_VERSION, TBL_TYPE) VALUES
    (101,  'system_submenu',                  'D', 510, 'SUB_MENU_ID',                '0',  'C'),
    (102,  'system_feature',                  'D', 500, 'FEATURE_ID',                 '0',  'C'),
    (103,  'user_feature',                    'D', 490, NULL,                         '0',  'C'),
    (104,  'system_submenu_feature',          'D', 480, NULL,                         '0',  'C'),
    (105,  'school',                          'D', 470, 'SCH_ID',                     '0',  'C'),
    (106,  'user_info',                       'D', 460, 'USER_ID',                    '0',  'C'),
    (107,  'school_teacher',                  'D', 450, NULL,                         '0',  'C'),
    (108,  'academic_year_info',              'D', 440, 'YEAR_ID',                    '0',  'C'),
    (109,  'academic_year',                   'D', 430, 'SCH_YEAR_ID',                '0',  'C'),
    (110,  'class_info',                      'D', 420, 'CLASS_ID',                   '0',  'C'),
    (111,  'section',                         'D', 410, 'SECTION_ID',                 '0',  'C'),
    (112,  'school_class',                    'D', 400, 'SCH_CLASS_ID',               '0',  'C'),
    (113,  'class_teacher',                   'D', 390, NULL,                         '0',  'C'),
    (114,  'digi_calendar',                   'D', 380, 'CAL_ID',                     '0',  'C'),
    (115,  'digi_calendar_detail',            'D', 370, NULL,                         '0',  'C'),
    (116,  'teacher_attendance_cutoff_time',  'D', 360, 'SCH_ID',                     '0',  'C'),
    (117,  'sys_text',                        'D', 350, 'TEXT_ID',                    '0',  'C'),
    (118,  'gender_label_age_boundary',       'D', 340, NULL,                         '0',  'C'),
    (119,  'enum_absence_reason_labels',      'D', 330, 'ABSENCE_REASON',             '0',  'C'),
    (120,  'enum_occupation_labels',          'D', 320, 'OCCUPATION_LABEL',           '0',  'C'),
    (121,  'enum_religion_labels',            'D', 310, 'RELIGION_NAME',              '0',  'C'),
    (122,  'enum_visitor_type_labels',        'D', 300, 'VISITOR_TYPE',               '0',  'C'),
    (123,  'enum_meeting_type_labels',        'D', 290, 'MEETING_TYPE',               '0',  'C'),
    (124,  'exam_type',                       'D', 280, 'EXAM_TYPE_ID',               '0',  'C'),
    (125,  'exam_info',                       'D', 270, 'EXAM_ID',                    '0',  'C'),
    (126,  'subject_info',                    'D', 260, 'SUBJECT_ID',                 '0',  'C'),
    (127,  'mark_type',                       'D', 250, 'MARK_TYPE_ID',               '0',  'C'),
    (128,  'school_class_subject',            'D', 240, 'SCH_CLASS_SUBJECT_ID',       '0',  'C'),
    (129,  'school_class_subject_mark',       'D', 230, 'SCH_CLASS_SUBJECT_MARK_ID',  '0',  'C'),
    (130,  'exam_routine_info',               'D', 220, 'EXAM_ROUTINE_ID',            '0',  'C'),
    (131,  'grade_info',                      'D', 210, 'GRADE_ID',                   '0',  'C'),
    (132,  'image_vault',                     'D', 160, 'IMG_ID',                     '[]', 'T'),
    (133,  'student_basic_info',              'D', 150, 'STD_ID',                     '[]', 'T'),
    (134,  'student_info',                    'D', 140, 'ENROLL_ID',                  '[]', 'T'),
    (135,  'student_year_change_hist',        'D', 130, 'STD_YEAR_CHANGE_HIST_ID',    '[]', 'T'),
    (136,  'student_year_change_remarks',     'D', 120, 'STD_YEAR_CHANGE_REMARKS_ID', '[]', 'T'),
    (137,  'student_attendance',              'D', 110, 'ATT_ID',                     '[]', 'T'),
    (138,  'exam_marks_info',                 'D', 100, 'EXAM_MARKS_INFO_ID',         '[]', 'T'),
    (139,  'exam_result_info',                'D',  90, 'EXAM_RESULT_ID',             '[]', 'T'),
    (140,  'student_monthly_fee_info',        'D',  80, 'MONTHLY_FEES_ID',            '[]', 'T'),
    (141,  'extra_curricular',                'D',  70, 'CSCH_ID',                    '[]', 'T'),
    (142,  'user_schedule',                   'D',  60, 'SCHED_ID',                   '[]', 'T'),
    (143,  'user_schedule_outcome',           'D',  50, 'SCHED_OUT_ID',               '[]', 'T'),
    (144,  'teacher_attendance',              'D',  40, 'ATT_ID',                     '[]', 'T'),
    (145,  'school_visit_info',               'D',  30, 'VISIT_ID',                   '[]', 'T'),
    (146,  'school_visit_class_info',         'D',  20, 'VISIT_CLASS_ID',             '[]', 'T'),
    (147,  'meeting_info',                    'D',  10, 'meeting_id',                 '[]', 'T');

COMMIT;
