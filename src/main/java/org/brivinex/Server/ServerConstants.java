/*
 * Keeps the server API endpoint addresses in one place, one constant per call: registration,
 * login, client emails, forgotten and changed passwords, client responses, and note and book
 * schedules.
 */
package org.brivinex.Server;

public class ServerConstants {

    /**
     * All endpoints share one HTTPS host, so a change of host means editing each constant.
     */
    public static final String URL_REGISTER = "https://church-hub.example/api/Leader_Registration.php";
    public static final String URL_LOGIN = "https://church-hub.example/api/Leader_Login.php";
    public static final String URL_EMILS = "https://church-hub.example/api/Client_Emails.php";
    public static final String URL_FORGOTPW = "https://church-hub.example/api/Leader_Forgot_Password.php";
    public static final String URL_CHANGE_PSWWORD = "https://church-hub.example/api/Leader_Change_Password.php";
    public static final String URL_RESPONSE = "https://church-hub.example/api/Client_Respose_Fetch.php";
    public static final String URL_SEND_NOTES = "https://church-hub.example/api/Notes_Time_Schedule.php";
    public static final String URL_SEND_BOOKS = "https://church-hub.example/api/Books_Time_Schedule.php";


}
