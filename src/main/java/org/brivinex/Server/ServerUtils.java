/*
 * Wraps each server API call in a static method that builds a multipart form body and posts it
 * through ServerRequest.performWebAction, returning the JSONObject that call gives back. Most form
 * field names are read from string resources through the passed Context, so changing those
 * resources changes the names sent on the wire; the other fields use literal names. Several
 * methods read the coupon code stored under "coupencode" in the private "BriviNex" preferences
 * instead of taking it as a parameter. Bitmaps are re-encoded as JPEG at quality 75 before upload.
 * Every method catches UnsupportedEncodingException from building a string part, prints it, and
 * returns null without reaching performWebAction.
 */
package org.brivinex.Server;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.brivinex.R;
import org.json.JSONObject;

public class ServerUtils {
	/**
	 * Public, static and mutable; the methods below declare locals of the same name, which shadow
	 * this field inside them.
	 */
	public static JSONObject json;

	/**
	 * Sends name, email, phone, password, device id and GCMID as text parts under resource-defined
	 * field names, then an optional JPEG photo, and returns the server's JSON reply.
	 */
	public static JSONObject registerDate(Context ctx, String nameStr,
			String passwordStr, String phoneStr, String emailStr,
			String deviceIdString, Bitmap profileBitmap, String GCMID) {
		// BROWSER_COMPATIBLE mode, unlike the default mode the other methods use, writes each part
		// without its own Content-Type and transfer-encoding headers, which matters here because
		// this body carries a binary file part.
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		JSONObject result = null;
		try {
			entity.addPart(ctx.getResources()
					.getString(R.string.nameServerString),
					new StringBody(nameStr));
			entity.addPart(ctx.getResources().getString(
					R.string.emailServerString), new StringBody(emailStr));
			entity.addPart(ctx.getResources().getString(
					R.string.phoneServerString), new StringBody(phoneStr));
			entity.addPart(ctx.getResources()
					.getString(R.string.pwServerString),
					new StringBody(passwordStr));
			entity.addPart(ctx.getResources().getString(R.string.deviceIdString),
					new StringBody(deviceIdString));
			entity.addPart(ctx.getResources().getString(R.string.regIdString),
                    new StringBody(GCMID));
			// Encode the file into bytes
			if (profileBitmap != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 75 of 100; when profileBitmap is null this whole block is skipped, so
				// the request carries only the text fields and no file part.
				profileBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				byte[] data = bos.toByteArray();
				// The part's file name is fixed at "myImage.jpg" whatever the bitmap's source, and
				// the field name comes from the fileString resource.
				ByteArrayBody bab = new ByteArrayBody(data, "myImage.jpg");
				entity.addPart(ctx.getResources().getString(R.string.fileString),
						bab);
			}
			String url = "http://server.example/api/Leader_Registration.php";
			result = ServerRequest.performWebAction(url, entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Logs in with email and password under resource-defined names, but sends device id and
	 * registration id under the literal names "deviceid" and "Regid", while registerDate takes
	 * those two names from resources.
	 */
	public static JSONObject loginData(Context ctx, String email,
			String passwordString, String deviceId, String regidstring) {
		MultipartEntity multiPartEntity = new MultipartEntity();
		JSONObject json = null;
        Log.e("TAG", "emailId "+email + "\ndeviceid "+deviceId + "\ngcmId "+regidstring);
		try {
			multiPartEntity.addPart(ctx.getResources().getString(
					R.string.emailServerString), new StringBody(email));
			multiPartEntity.addPart(ctx.getResources()
					.getString(R.string.pwServerString),
					new StringBody(passwordString));
			multiPartEntity.addPart("deviceid", new StringBody(deviceId));
            multiPartEntity.addPart("Regid", new StringBody(regidstring));
			String url = "http://server.example/api/Leader_Login.php";
			json = ServerRequest.performWebAction(url, multiPartEntity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return json;
	}

	public static JSONObject emailIdsServer(Context ctx, ArrayList<String> emails,
			String code) {
		String emailIdStringToSennd = "";
		for (int i = 0; i < emails.size(); i++) {
			emailIdStringToSennd = emailIdStringToSennd + "," + emails.get(i);
		}

		MultipartEntity multiPartEntityEmail = new MultipartEntity();
		JSONObject jsonobj = null;

		try {

			multiPartEntityEmail.addPart("email", new StringBody(
					emailIdStringToSennd));
			multiPartEntityEmail.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			String url = "http://server.example/api/Client_Emails.php";
			jsonobj = ServerRequest.performWebAction(url, multiPartEntityEmail);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}

	/**
	 * Needs no Context because its only field name, "email", is literal; returns the reply from
	 * the forgot-password endpoint.
	 */
	public static JSONObject forgotPassword(String email) {
		JSONObject json = null;
		MultipartEntity multiPArt = new MultipartEntity();
		try {
			multiPArt.addPart("email", new StringBody(email));
			String url = "http://server.example/api/Leader_Forgot_Password.php";
			json = ServerRequest.performWebAction(url, multiPArt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Posts only the given coupon code and returns whatever the response-fetch endpoint replies.
	 */
	public static JSONObject getResponse(Context ctx, String code) {
		JSONObject json = null;
		MultipartEntity multiPArt = new MultipartEntity();
		try {
			multiPArt.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			String url = "http://server.example/api/Client_Respose_Fetch.php";
			json = ServerRequest.performWebAction(url, multiPArt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Schedules a note for the given coupon code. dateLong is unboxed by Long.toString, so a null
	 * argument throws NullPointerException, which the catch below does not handle.
	 */
	public static JSONObject sentNotes(Context ctx, String code, Long dateLong,
			String message) {
		// Sent as a plain decimal string, e.g. 90000L becomes "90000", under the
		// timescheduleString field name.
		String timeStr = Long.toString(dateLong);
		MultipartEntity multPartNotes = new MultipartEntity();
		JSONObject json = null;
		try {
			multPartNotes.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			multPartNotes.addPart("note", new StringBody(message));
			multPartNotes.addPart(ctx.getResources().getString(
					R.string.timescheduleString), new StringBody(timeStr));
			String url = "http://server.example/api/Notes_Time_Schedule.php";
			json = ServerRequest.performWebAction(url, multPartNotes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Same three-part shape as sentNotes, but the message goes under the messageString resource
	 * name instead of the literal "note", and it posts to the books schedule endpoint.
	 */
	public static JSONObject sentBooks(Context ctx, String code, Long dateLong,
			String message) {
		String timeStr = Long.toString(dateLong);
		MultipartEntity multPartBooks = new MultipartEntity();
		JSONObject jsonobj = null;
		try {
			multPartBooks.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			multPartBooks.addPart(ctx.getResources().getString(
					R.string.messageString), new StringBody(message));
			multPartBooks.addPart(ctx.getResources().getString(
					R.string.timescheduleString), new StringBody(timeStr));
			String url = "http://server.example/api/Books_Time_Schedule.php";
			jsonobj = ServerRequest.performWebAction(url, multPartBooks);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return jsonobj;
	}
	/**
	 * Lists the stored coupon code's notes. If no code was ever saved, the empty default is posted
	 * as the coupon code.
	 */
	public static JSONObject getNotes(Context ctx) {
		SharedPreferences pref =ctx.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
		String code=pref.getString("coupencode", "");
		MultipartEntity multiPart = new MultipartEntity();
		 JSONObject json = null;
		Log.e("TAG", "couponCode " + code);
		try {
			multiPart.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			multiPart.addPart(ctx.getResources().getString(
					R.string.categoryString),
					new StringBody("Notes"));
			String url = "http://server.example/api/List_Views.php";
			json = ServerRequest.performWebAction(url, multiPart);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject getScript(Context ctx, String code) {
		MultipartEntity multiPart = new MultipartEntity();
		JSONObject json = null;
		try {
			multiPart.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			String url = "http://server.example/api/Scripture_View.php";
			json = ServerRequest.performWebAction(url, multiPart);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Deletes items of the given category for the given coupon code; deleteServerFiftyData sends
	 * the same two parts to a different endpoint.
	 */
	public static JSONObject deleteServerData(Context ctx, String coupenCodeString, String category) {
		MultipartEntity multiPart = new MultipartEntity();
		JSONObject json = null;
		try {
			multiPart.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(coupenCodeString));
			multiPart.addPart(ctx.getResources().getString(
					R.string.categoryString),
					new StringBody(category));
            Log.e("haiii",coupenCodeString+category);

			String url = "http://server.example/api/Delete_Item.php";
			json = ServerRequest.performWebAction(url, multiPart);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
    /**
     * Sends only the coupon code to the delete-response endpoint; no category part is added.
     */
    public static JSONObject deleteServerDataReponse(Context ctx, String coupenCodeString) {
        MultipartEntity multiPart = new MultipartEntity();
        JSONObject json = null;
        try {
            multiPart.addPart(ctx.getResources().getString(
                    R.string.coupenCodeString), new StringBody(coupenCodeString));
            String url = "http://server.example/api/Delete_Response.php";
            json = ServerRequest.performWebAction(url, multiPart);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Same single coupon-code part as deleteServerDataReponse, posted to a different endpoint.
     */
    public static JSONObject deleteServerDataReponseFifty(Context ctx, String coupenCodeString) {
        MultipartEntity multiPart = new MultipartEntity();
        JSONObject json = null;
        try {
            multiPart.addPart(ctx.getResources().getString(
                    R.string.coupenCodeString), new StringBody(coupenCodeString));

            String url = "http://server.example/api/Delete_50responses.php";
            json = ServerRequest.performWebAction(url, multiPart);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Identical body to deleteServerData, differing only in the endpoint it posts to.
     */
    public static JSONObject deleteServerFiftyData(Context ctx, String coupenCodeString, String category) {
        MultipartEntity multiPart = new MultipartEntity();
        JSONObject json = null;
        try {
            multiPart.addPart(ctx.getResources().getString(
                    R.string.coupenCodeString), new StringBody(coupenCodeString));
            multiPart.addPart(ctx.getResources().getString(
                    R.string.categoryString),
                    new StringBody(category));
            Log.e("haiii",coupenCodeString+category);

            String url = "http://server.example/api/Delete_50items.php";
            json = ServerRequest.performWebAction(url, multiPart);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }

	/**
	 * Lists the stored coupon code's books by posting category "Books" to the endpoint getNotes
	 * uses; a missing preference sends an empty code.
	 */
	public static JSONObject getBooks(Context ctx) {
		MultipartEntity multPartBooks = new MultipartEntity();
		JSONObject json = null;
		SharedPreferences pref =ctx.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
		String code=pref.getString("coupencode", "");
		try {
			multPartBooks.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			multPartBooks.addPart(ctx.getResources().getString(
							R.string.categoryString),
					new StringBody("Books"));
			String url = "http://server.example/api/List_Views.php";
			json = ServerRequest.performWebAction(url, multPartBooks);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * Posts the stored coupon code with the given category id to the count endpoint; the reply is
	 * logged before it is returned, including when it is null.
	 */
	public static JSONObject getNumberTotal(Context ctx, String categoryID) {
		MultipartEntity multiPart=new MultipartEntity();
		JSONObject json=null;
		SharedPreferences pref =ctx.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
		String code=pref.getString("coupencode", "");
		Log.e("couponCode", ""+code);
		Log.e("categoryID", ""+categoryID);
		try {
			multiPart.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			multiPart.addPart(ctx.getResources().getString(R.string.categoryString), new StringBody(categoryID));
			String url="http://server.example/api/Count_Message.php";
			 json=ServerRequest.performWebAction(url,multiPart);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.e("json" , ""+json);
		return json;
	}

	/**
	 * Requests a report for the stored coupon code, category, interval type and time. timeNow is
	 * sent as its decimal string, e.g. 120000L becomes "120000".
	 */
	public static JSONObject getNumberCustom(Context ctx, String categoryID,
			long timeNow, String type) {
		MultipartEntity multiPart=new MultipartEntity();
		JSONObject json=null;
		SharedPreferences pref =ctx.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
		String code=pref.getString("coupencode", "");
		try {
			multiPart.addPart(ctx.getResources().getString(
					R.string.coupenCodeString), new StringBody(code));
			multiPart.addPart(ctx.getResources().getString(R.string.categoryString), new StringBody(categoryID));
			multiPart.addPart(ctx.getResources().getString(R.string.interval_type), new StringBody(type));
			multiPart.addPart(ctx.getResources().getString(R.string.time_str), new StringBody(String.valueOf(timeNow)));
			String url="http://server.example/api/Dayweekmonth_Report.php";
			json=ServerRequest.performWebAction(url,multiPart);
            Log.e("TAG", "json "+json);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return json;
	}
/**
 * Posts only the given coupon code and returns the profile-details reply.
 */
public static JSONObject getUserInfo(Context ctx,String code){
	MultipartEntity multiPArt=new MultipartEntity();
	JSONObject json=null;
	try {
		multiPArt.addPart(ctx.getResources().getString(R.string.coupenCodeString),new StringBody(code));
		String url="http://server.example/api/Leader_Profile_Details.php";
		json=ServerRequest.performWebAction(url, multiPArt);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	return json;
	
}
/**
 * Sends the profile's text fields, then picks the image: the passed bitmap if non-null, otherwise
 * the file whose path is stored under "ProfilePic", otherwise no file part at all.
 */
public static JSONObject updateProfile(Context ctx,String coupenString,String nameUpdate,String phoneUpdate,String emailUpdate, Bitmap bitmap){
    Log.e("bitmap",""+bitmap);
	MultipartEntity multiPArt=new MultipartEntity();
	JSONObject json=null;
	try {
		multiPArt.addPart(ctx.getResources().getString(R.string.coupenCodeString),new StringBody(coupenString));
		multiPArt.addPart(ctx.getResources().getString(R.string.nameServerString),new StringBody(nameUpdate));
		multiPArt.addPart(ctx.getResources().getString(R.string.emailServerString),new StringBody(emailUpdate));
		multiPArt.addPart(ctx.getResources().getString(R.string.phoneServerString),new StringBody(phoneUpdate));
        // Stays null unless one of the two image sources below yields bytes, and that null is what
        // the check before adding the file part relies on.
        byte[] data=null;
		if(bitmap!=null){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
		 data = bos.toByteArray();}
        else {
            // No new image given: re-send the stored profile picture, if any
            SharedPreferences pref = ctx.getSharedPreferences("BriviNex", Context.MODE_PRIVATE);
            String profileFile = pref.getString("ProfilePic", "");
            // BitmapFactory.decodeFile returns null when the path is missing, empty or not a
            // decodable image, so the stored-path fallback then adds nothing.
            Bitmap  bitmapOld = BitmapFactory.decodeFile(profileFile);
            if (bitmapOld != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmapOld.compress(Bitmap.CompressFormat.JPEG, 75, bos);
             data = bos.toByteArray();
            }
            Log.e("oldbitmap",""+bitmapOld);
        }
         // Only attach a file part when bytes exist; otherwise the update carries text fields
         // only.
         if(data!=null){
        ByteArrayBody bab = new ByteArrayBody(data, "myImage.jpg");
			multiPArt.addPart(ctx.getResources().getString(R.string.fileString),bab);}
		
		String url="http://server.example/api/Update_Profile.php";
		json=ServerRequest.performWebAction(url,multiPArt);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	return json;
}
	/**
	 * Logs out by posting the coupon code and device id under resource-defined names; the reply is
	 * logged before it is returned.
	 */
	public static JSONObject logoutMe(Context context, String devideID, String couponCodeString)
	{
        Log.e("TAG","code "+couponCodeString + "\n devideID "+devideID);
		MultipartEntity multiPArt=new MultipartEntity();
		JSONObject jsonObj = null;
		try {
			multiPArt.addPart(context.getResources().getString(R.string.coupenCodeString),new StringBody(couponCodeString));
			multiPArt.addPart(context.getResources().getString(R.string.deviceIdString), new StringBody(devideID));
			String url="http://server.example/api/Leader_Logout.php";
			jsonObj=ServerRequest.performWebAction(url,multiPArt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
         Log.e("TAG","jsonObj LOGOUT "+jsonObj);
		return jsonObj;
	}
    /**
     * Sends current and new password under the literal names "currentpassword" and "newpassword",
     * and the coupon code under its resource name.
     */
    public static JSONObject resetPassword(Context ctx, String coupenCodeString,String newPw,String CurrentPwStr) {
        Log.e("TAG","restskxnc"+coupenCodeString);
        MultipartEntity multiPartEntityEmail = new MultipartEntity();
        JSONObject json = null;
        try {
            multiPartEntityEmail.addPart("newpassword", new StringBody(newPw));
            multiPartEntityEmail.addPart(ctx.getResources().getString(R.string.coupenCodeString), new StringBody(coupenCodeString));
            multiPartEntityEmail.addPart("currentpassword", new StringBody(CurrentPwStr));
            String url = "http://server.example/api/Leader_Change_Password.php";
            json = ServerRequest.performWebAction(url, multiPartEntityEmail);
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
        }
        return json;
    }

    /**
     * Needs no Context: the single "deviceid" field name is literal.
     */
    public static JSONObject updateDeviceInfo(String dev_id_string) {
        MultipartEntity multiPartEntityEmail = new MultipartEntity();
        JSONObject json = null;
        try {
            multiPartEntityEmail.addPart("deviceid", new StringBody(dev_id_string));
            String url = "http://server.example/api/Leader_Subscription.php";
            json = ServerRequest.performWebAction(url, multiPartEntityEmail);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Posts the device id, a constant "2" under "flagvalue", and date_milli as a decimal string
     * under "expirydate", e.g. 5000L becomes "5000".
     */
    public static JSONObject updateFreeTrial(String dev_id_string, long date_milli) {
        MultipartEntity multiPartEntityEmail = new MultipartEntity();
        JSONObject json = null;
        try {
            multiPartEntityEmail.addPart("deviceid", new StringBody(dev_id_string));
            multiPartEntityEmail.addPart("flagvalue", new StringBody("2"));
            multiPartEntityEmail.addPart("expirydate", new StringBody(String.valueOf(date_milli)));
            String url = "http://server.example/api/Update_Subscription.php";
            json = ServerRequest.performWebAction(url, multiPartEntityEmail);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }
}
