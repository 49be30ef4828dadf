/*
 * Holds the shared names and values the app passes around: SharedPreferences file names and keys,
 * Intent extra names, dialog labels, server status text and category ids, plus a few mutable
 * static fields. LoginActivity reads these to store login data and to match server replies, so
 * changing a value changes where data is stored or how a response is recognised.
 */
package org.brivinex;

public class GlobalVariable {
    public static final String APP_NAME = "BriviNex";
    /**
     * Name of the preferences file where LoginActivity caches the FCM token under the FCM_REGI_ID
     * key.
     */
    public static final String APP_NAME_FCM = "bibleleaderandroid";
    public static final String APP_NAME_RUN = "BibleleaderFirstRun";
    /**
     * Used as the key under which LoginActivity stores the password typed at a successful login in
     * the APP_NAME preferences.
     */
    public static final String PASSWORD = "my_password";
    public static final String FCM_REGI_ID = "FCM_REG_ID";
    /**
     * Mutable and shared by every caller; the login button sets it to 2 before each login request.
     */
    public static int SERVER_DATA_TYPE;
    public static final String TAKE_PHOTO = "Take Photo";
    public static final String CHOOSE_FROM_GALLERY = "Choose from Gallery";
    public static final String CANCEL = "Cancel";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String HELP = "HELP";
    /**
     * Not final, so any caller can change it at runtime.
     */
    public static int DATABASE_VERSION = 2;
    public static final String SCRIPTURES = "Scriptures";
    public static final String IS_SCRIPTURE = "isScripture";
    public static final String NOTES = "Notes";
    public static final String BOOKS = "Books";
    public static final String PROFILE_PIC = "ProfilePic";
    public static final String USED_FREE_TRAL = "usedFreetrial";
    public static final String REG_TYPE = "RegistrationType";
    /**
     * REG_REGISTER and REG_UPDATE are the two values sent as the REG_TYPE extra; the register
     * button in LoginActivity sends REG_REGISTER.
     */
    public static final String REG_REGISTER = "1";
    public static final String REG_UPDATE = "0";
    public static final String PICTURE_CANCEL = "Picture was not taken";
    public static String TAG_FOR_ALL =  "TAG";
    public static final String INVITAION = "Invitations";
    public static final String PUSH_NOTIFICATION = "PushNotification";
    public static final String RESPONSES = "Responses";
    public static final String SETTINGS = "Settings";
    public static final String ANALYTICS = "Analytics";
    public static final String RESPONSE_TYPE = "2";
    public static final String CATEGORY = "category";
    public static final String ADD_PHOTO = "Add Photo";
    public static final String DEVELOPER_EMAIL = "support@app-mail.example";
    public static final String COUPEN_CODE = "coupencode";
    public static final String TYPE_DAILY = "Daily";
    public static final String TYPE_MONTHLY = "Monthly";
    public static final String TYPE_WEEKLY = "Weekly";
    public static final String DATABASE_NAME = "brivinexDb.db";
    public static final String AUTHORITY = "org.brivinex.database.ContentProvider";
    public static String SCRIPT_TYPE = "1";
    public static String DELETE_TYPE = "0";
    public static String EMAIL_ID = "Email";
    public static String LEADER_NAME = "Name";
    public static String LEADER_PHONE = "Phoneno";
    /**
     * Key for the login email, which LoginActivity writes both to the preferences named by the
     * appNameStr resource and to the APP_NAME preferences.
     */
    public static String LEADER_EMAIL_ID = "EmailId";
    // Server Status String Constants
    public static final String SERVER_STATUS = "Success";
    //Server Status key
    public static final String SERVER_STATUS_ = "status";
    //CATEGORY ID DECLARATION
    public static final String CATEGORY_SCRIPTURES = "100";
    /**
     * Category ids are kept as numeric strings, 100 to 102.
     */
    public static final String CATEGORY_NOTE = "101";

    public static final String CATEGORY_BOOKS = "102";

    public static final String IS_SUBSCRIBED = "isSubscribed";
    public static final String IS_FIRST = "isFirst";


}
