package org.ralnorix.app.android.digisis;

/**
 * The Class KEY.
 */
public class KEY {
    /**
     * Lower-case, unlike most keys here. Lookups use the literal text, not the constant name, so
     * case must match exactly.
     */
    public static final String MODULE_ID = "module_id";
    public static final String MODULE_NAME = "module_name";

    /*Priority*/
    public static final String PRIORITY = "PRIORITY";

    /*
     * Response String
     * */
    public static final String RESPONSE_NAME = "responseName";
    /**
     * Each response key is matched by its exact literal. Renaming a literal breaks reading of data
     * written under the old text.
     */
    public static final String RESPONSE_TIME = "responseTime";
    public static final String RESPONSE_CODE = "responseCode";
    /**
     * The literal is "errorCode", not a "response"-prefixed form, so code matching on a prefix
     * will not find it.
     */
    public static final String RESPONSE_ERROR_CODE = "errorCode";
    public static final String RESPONSE_ERROR_DESC = "errorDesc";
    /**
     * Same literal as DATA, so both constants refer to one entry and cannot be told apart by
     * value.
     */
    public static final String RESPONSE_DATA = "data";
    /**
     * Same literal as DATA_LENGTH, so the two name one entry; changing one literal splits them.
     */
    public static final String RESPONSE_DATA_LENGTH = "dataLength";
    /**
     * The literal is "execTime"; the constant name differs from it, and only the literal is
     * matched.
     */
    public static final String RESPONSE_EXECT_TIME = "execTime";
    public static final String RESPONSE_TYPE = "responseType";
    public static final String RESPONSE_IS_FULL = "isFull";
    /**
     * A generic slot with no fixed meaning in this class; what it holds depends on the response
     * that sets it.
     */
    public static final String RESPONSE_PARAM1 = "param1";

    /*
     * Request String
     * */
    public static final String REQUEST_NAME = "requestName";
    /**
     * Request keys share the "request" prefix, while response keys use "response". Keep the two
     * sets distinct so one map can hold both.
     */
    public static final String REQUEST_ACTION = "requestAction";
    public static final String REQUEST_TYPE = "requestType";
    public static final String REQUEST_TIME = "requestTime";

    /**
     * The Constant DURATION.
     */
    public static final String DURATION = "duration";


    /**
     * Name and value string names.
     */
    public static final String NAME = "name";
    /**
     * Paired with NAME ("name"). The two literals must stay different or one entry would overwrite
     * the other.
     */
    public static final String VALUE = "value";

    /**
     * Day use place holder string name.
     */
    public static final String DAY_USE = "day_use";

    /**
     * The Exp Date place holder.
     */
    public static final String EXP_DATE = "exp_date";

    /**
     * The Open Date place holder.
     */
    public static final String OPEN_DATE = "OPEN_DATE";

    /**
     * The Constant MED_ID.
     */
    public static final String MED_ID = "med_id";
    /**
     * The Quantity.
     */
    public static final String QUANTITY = "quantity";

    /**
     * The Price.
     */
    public static final String PRICE = "price";
    /**
     * The Unit Price.
     */
    public static final String UNIT_PRICE = "unit_price";

    /**
     * The Constant LANGUAGE.
     */
    public static final String LANGUAGE = "LANGUAGE";

    /**
     * The Constant BRIGHTNESS.
     */
    public static final String BRIGHTNESS = "BRIGHTNESS";

    /**
     * The Constant WEB_URL.
     */
    public static final String WEB_URL = "WEB_URL";

    /**
     * The Constant MAIN_SERVER.
     */
    public static final String MAIN_SERVER = "MAIN_SERVER";

    /**
     * The Constant ALTERNATIVE_SERVER.
     */
    public static final String ALTERNATIVE_SERVER = "ALTERNATIVE_SERVER";

    /**
     * The Constant GPS_START.
     */
    public static final String GPS_START = "GPS_START";

    /**
     * The Constant AUTO_SYNC.
     */
    public static final String AUTO_SYNC = "AUTO_SYNC";

    /**
     * The Constant AUTO_SYNC_START_TIME.
     */
    public static final String AUTO_SYNC_START_TIME = "AUTO_SYNC_START_TIME";

    /**
     * The Constant AUTO_SYNC_END_TIME.
     */
    public static final String AUTO_SYNC_END_TIME = "AUTO_SYNC_END_TIME";

    /**
     * The Constant APP_CONFIGURATIONS.
     */
    public static final String APP_CONFIGURATIONS = "APP_CONFIGURATIONS";

    /**
     * The Constant APP_VERSION_NUMBER.
     */
    public static final String APP_VERSION_NUMBER = "APP_VERSION_NUMBER";

    /**
     * The Constant INTERVIEW_ID.
     */
    public static final String INTERVIEW_ID = "INTERVIEW_ID";

    /**
     * The Constant OLD_IMEI.
     */
    public static final String OLD_IMEI = "old_imei";

    /**
     * The Constant OLD_DEVICE_ID.
     */
    public static final String OLD_DEVICE_ID = "OLD_DEVICE_ID";

    /**
     * The Constant INTERVIEW_MAX_START_TIME.
     */
    public static final String INTERVIEW_MAX_START_TIME = "INTERVIEW_MAX_START_TIME";

    /**
     * The Constant USE_NETWORK_PROVIDED_TIME.
     */
    public static final String USE_NETWORK_PROVIDED_TIME = "USE_NETWORK_PROVIDED_TIME";

    /**
     * The Constant VERSION_NO_HOUSEHOLD.
     */
    public static final String VERSION_NO_HOUSEHOLD = "VERSION_NO_HOUSEHOLD";

    /**
     * The Constant VERSION_NO_BENEFICIARY.
     */
    public static final String VERSION_NO_BENEFICIARY = "VERSION_NO_BENEFICIARY";

    /**
     * The Constant VERSION_NO_SCHEDULE.
     */
    public static final String VERSION_NO_SCHEDULE = "VERSION_NO_SCHEDULE";

    /**
     * The Constant VERSION_NO_USER_SCHEDULE.
     */
    public static final String VERSION_NO_USER_SCHEDULE = "VERSION_NO_USER_SCHEDULE";

    /**
     * The Constant VERSION_NO_USER_INFO.
     */
    public static final String VERSION_NO_USER_INFO = "VERSION_NO_USER_INFO";

    /**
     * The Constant VERSION_NO_REFERRAL_CENTER.
     */
    public static final String VERSION_NO_REFERRAL_CENTER = "VERSION_NO_REFERRAL_CENTER";

    /**
     * The Constant VERSION_NO_TEXT_REF.
     */
    public static final String VERSION_NO_TEXT_REF = "VERSION_NO_TEXT_REF";

    /**
     * The Constant VERSION_NO_QUESTIONNAIRE.
     */
    public static final String VERSION_NO_QUESTIONNAIRE = "VERSION_NO_QUESTIONNAIRE";
    /**
     * The Constant VERSION_NO_MEDICINE.
     */
    public static final String VERSION_NO_MEDICINE = "VERSION_NO_MEDICINE";

    /**
     * The Constant VERSION_NO_GROWTH_MEASUREMENT_PARAM.
     */
    public static final String VERSION_NO_GROWTH_MEASUREMENT_PARAM = "VERSION_NO_GROWTH_MEASUREMENT_PARAM";

    /**
     * The Constant VERSION_NO_TOPIC_INFO.
     */
    public static final String VERSION_NO_TOPIC_INFO = "VERSION_NO_TOPIC_INFO";
    /**
     * The Constant VERSION_NO_EVENT_INFO.
     */
    public static final String VERSION_NO_EVENT_INFO = "VERSION_NO_EVENT_INFO";
    /**
     * The Constant VERSION_NO_DIAGNOSIS_INFO.
     */
    public static final String VERSION_NO_DIAGNOSIS_INFO = "VERSION_NO_DIAGNOSIS_INFO";

    /**
     * The Constant VERSION_NO_MATERNAL_CARE_INFO.
     */
    public static final String VERSION_NO_MATERNAL_CARE_INFO = "VERSION_NO_MATERNAL_CARE_INFO";

    /**
     * Must keep a literal distinct from VERSION_NO_MATERNAL_CARE_INFO; if the two matched, each
     * would overwrite the other's stored version.
     */
    public static final String VERSION_NO_MATERNAL_INFO = "VERSION_NO_MATERNAL_INFO";
    /**
     * The Constant VERSION_NO_CATEGORIES.
     */
    public static final String VERSION_NO_CATEGORIES = "VERSION_NO_CATEGORIES";
    /**
     * The Constant VERSION_NO_COURTYARD_MEETING_TOPIC_MONTH.
     */
    public static final String VERSION_NO_COURTYARD_MEETING_TOPIC_MONTH = "VERSION_NO_COURTYARD_MEETING_TOPIC_MONTH";

    /**
     * The constant VERSION_NO_IMMUNIZABLE_BENEFICIARY
     */

    public static final String VERSION_NO_IMMUNIZABLE_BENEFICIARY = "VERSION_NO_IMMUNIZABLE_BENEFICIARY";

    /**
     * The constant VERSION_NO_IMMUNIZATION_TARGET
     */

    public static final String VERSION_NO_IMMUNIZATION_TARGET = "VERSION_NO_IMMUNIZATION_TARGET";

    /**
     * The constant VERSION_NO_IMMUNIZATION_SERVICE
     */

    public static final String VERSION_NO_IMMUNIZATION_SERVICE = "VERSION_NO_IMMUNIZATION_SERVICE";

    /**
     * The constant VERSION_NO_IMMUNIZATION_INFO
     */

    public static final String VERSION_NO_IMMUNIZATION_INFO = "VERSION_NO_IMMUNIZATION_INFO";

    /**
     * The constant VERSION_NO_IMMUNIZATION_FOLLOWUP
     */

    public static final String VERSION_NO_IMMUNIZATION_FOLLOWUP = "VERSION_NO_IMMUNIZATION_FOLLOWUP";

    /*
     * Immunization keys
     * */
    public static final String IMMUNIZABLE_BENEFICIARY = "IMMUNIZABLE_BENEFICIARY";
    /**
     * Each immunization literal equals its constant name. The matching VERSION_NO_* key is this
     * text with a "VERSION_NO_" prefix.
     */
    public static final String IMMUNIZATION_TARGET = "IMMUNIZATION_TARGET";
    /**
     * Changing this literal alone leaves VERSION_NO_IMMUNIZATION_SERVICE's text no longer matching
     * it.
     */
    public static final String IMMUNIZATION_SERVICE = "IMMUNIZATION_SERVICE";
    public static final String IMMUNIZATION_INFO = "IMMUNIZATION_INFO";
    public static final String IMMUNIZATION_FOLLOWUP = "IMMUNIZATION_FOLLOWUP";


    /**
     * Appending "_" and IMMUNIZATION_INFO to this literal gives the same text as
     * VERSION_NO_IMMUNIZATION_INFO, so built and fixed keys collide on purpose.
     */
    public static final String VERSION_NO = "VERSION_NO";

    /**
     * The Constant VERSION_NO_CCS_STATUS.
     */
    public static final String VERSION_NO_CCS_STATUS = "VERSION_NO_CCS_STATUS";

    /**
     * The Constant VERSION_NO_CCS_TREATMENT.
     */
    public static final String VERSION_NO_CCS_TREATMENT = "VERSION_NO_CCS_TREATMENT";

    /**
     * The Constant CCS.
     */
    public static final String CCS = "CCS";

    /**
     * The Constant DATA.
     */
    public static final String DATA = "data";

    /**
     * The Constant QNAME.
     */
    public static final String QNAME = "qname";

    /**
     * The Constant LANG.
     */
    public static final String LANG = "lang";

    /**
     * The Constant ANSWER.
     */
    public static final String ANSWER = "answer";

    /**
     * The Constant NEXT_Q.
     */
    public static final String NEXT_Q = "nextq";

    /**
     * The Constant INSTALL_DATE.
     */
    public static final String INSTALL_DATE = "INSTALL_DATE";

    /**
     * The Constant INSTALL_FLAG.
     */
    public static final String INSTALL_FLAG = "INSTALL_FLAG";

    /**
     * The Constant QUESTIONNAIRE_ID.
     */
    public static final String QUESTIONNAIRE_ID = "QUESTIONNAIRE_ID";

    /**
     * The Constant QUESTIONS.
     */
    public static final String QUESTIONS = "questions";

    /**
     * The Constant QUESTIONNAIRE.
     */
    public static final String QUESTIONNAIRE = "questionnaire";

    /**
     * The Constant QKEY.
     */
    public static final String Q_KEY = "qkey";

    /**
     * The Constant QTYPE.
     */
    public static final String QTYPE = "qtype";

    /**
     * The Constant OPTIONS.
     */
    public static final String OPTIONS = "options";

    /**
     * The Constant ID.
     */
    public static final String ID = "id";

    /**
     * The Constant PARENT.
     */
    public static final String PARENT = "parent";

    /**
     * The Constant HIDDEN.
     */
    public static final String HIDDEN = "hidden";

    /**
     * The Constant HINT.
     */
    public static final String HINT = "hint";

    /**
     * The Constant DEFAULT_VAL.
     */
    public static final String DEFAULT_VAL = "defaultval";

    /**
     * The Constant EXPRESSION.
     */
    public static final String EXPRESSION = "expression";

    /**
     * The Constant USER_INPUT.
     */
    public static final String USER_INPUT = "uinput";

    /**
     * The Constant VALIDATIONS.
     */
    public static final String VALIDATIONS = "validations";

    /**
     * The Constant VALIDATION_TYPE.
     */
    public static final String VALIDATION_TYPE = "validationType";

    /**
     * The Constant VALIDATION_BASE_DATE.
     */
    public static final String VALIDATION_BASE_DATE = "baseDate";

    /**
     * The Constant VALIDATION_MSG.
     */
    public static final String VALIDATION_MSG = "validationMsg";

    /**
     * The Constant PARAM.
     */
    public static final String PARAM = "param";

    /**
     * String CAPTION
     */
    public static final String CAPTION = "caption";

    /**
     * The Constant AFFECTED_ROW.
     */
    public static final String AFFECTED_ROW = "AFFECTED_ROW";

    /**
     * The Constant TITLE.
     */
    public static final String TITLE = "TITLE";

    /**
     * The Constant VERSION_ID.
     */
    public static final String VERSION_ID = "VERSION_ID";

    /**
     * The Constant FIRST_VISIBLE.
     */
    public static final String FIRST_VISIBLE = "fvisible";

    /**
     * The Constant LAST_VISIBLE.
     */
    public static final String LAST_VISIBLE = "lvisible";

    /**
     * The Constant MAYBE_LAST_VISIBLE.
     */
    public static final String MAYBE_LAST_VISIBLE = "mlvisible";

    /**
     * The Constant REQUIRED.
     */
    public static final String REQUIRED = "required";

    /**
     * The Constant DATA_LENGTH.
     */
    public static final String DATA_LENGTH = "dataLength";

    /**
     * The Constant SCALE.
     */
    public static final String SCALE = "scale";

    /**
     * The Constant QUALITY.
     */
    public static final String QUALITY = "quality";

    /**
     * The Constant RULE.
     */
    public static final String RULE = "rule";

    /**
     * The Constant CALCVAL.
     */
    public static final String CALCVAL = "calcValue";

    /**
     * The Constant MEDIA_TYPE.
     */
    public static final String MEDIA_TYPE = "mediaType";

    /**
     * The Constant NUM_TYPE.
     */
    public static final String NUM_TYPE = "numType";

    /**
     * The Constant TIME_FORMAT.
     */
    public static final String TIME_FORMAT = "timeFormat";

    /**
     * The Constant IMEI.
     */
    public static final String IMEI = "imei";

    /**
     * The Constant SCH_ID.
     */
    public static final String SCH_ID = "schId";

    /**
     * The Constant USER_CODE.
     */
    public static final String USER_CODE = "userCode";

    /**
     * The Constant PASSWORD.
     */
    public static final String PASSWORD = "pw";


    /**
     * The Constant USER_ID.
     */
    public static final String USER_ID = "userId";

    /**
     * The Constant IS_NEW_USER.
     */
    public static final String IS_NEW_USER = "isNewUser";

    /**
     * The Constant AGENT_CODE.
     */
    public static final String AGENT_CODE = "agentCode";

    /**
     * The Constant AGENT_ID.
     */
    public static final String AGENT_ID = "agentId";

    /**
     * The Constant PATIENT_ID.
     */
    public static final String PATIENT_ID = "patientId";

    /**
     * The Constant BRANCHES.
     */
    public static final String BRANCHES = "branches";

    /**
     * The Constant BRANCH_ITEMS.
     */
    public static final String BRANCH_ITEMS = "branchItems";

    /**
     * The Constant SAVABLE.
     */
    public static final String SAVABLE = "savable";

    /**
     * The Constant READONLY.
     */
    public static final String READONLY = "readonly";
}
