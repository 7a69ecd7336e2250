/*
 * Wraps the app's calls to its JSON web service. Each operation has a NonAsync method that builds
 * a JSON request, sends it through postData and turns the reply into a model object, and a wrapper
 * of the same name that runs that method on an AsyncTask and passes the outcome to listener
 * callbacks on the UI thread. postData is the shared transport: it POSTs to BaseServerPath plus a
 * relative endpoint, attaches the stored auth token and app headers, stores whatever Auth-Token
 * the reply carries, and unwraps the reply's "d" string into a JSONObject. The wrappers hand
 * results back in a small Object array: slot 0 holds a caught exception and the later slots hold
 * the result. A non-null slot 0 goes to the ErrorListener with a category from GetExceptionType,
 * and every wrapper that takes an ErrorListener also reports it in the background through
 * LogError. The NonAsync methods do network I/O on the calling thread, and the profile image
 * upload builds its own multipart request instead of using postData.
 */
package com.TelreDor;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WebServiceHandler
{
	/**
	 * Joined directly to relative endpoint paths such as "UserMethods.aspx/LogOut" and
	 * "ProfileImageUpload.ashx" with no separator added, so the configured URL alone decides where
	 * the path boundary falls. The value is fixed when this class is initialized.
	 */
	public static final String BaseServerPath = TelreDor.WebServiceURL;
	
	//Logout User
	public static void Logout(final LogoutUserListener listener, final ErrorListener errorListener)
	{
		// The task's result is the caught exception, or null on success; onPostExecute uses that
		// single value to choose between the two listeners.
		new AsyncTask<Object, Void, Exception>() 
		{
			protected Exception doInBackground(Object... params) 
			{
	            try
				{
					// Failures from postData, whether HTTP, I/O or JSON, are caught below and
					// returned instead of thrown, so they reach onPostExecute rather than escaping
					// on the worker thread.
					WebServiceHandler.LogoutNonAsync();
					return null;
				}
				catch(Exception ex) { return ex; }
	        }

	        // Runs on the UI thread after doInBackground returns, so both listener callbacks may
	        // touch views.
	        protected void onPostExecute(Exception ex)
	        {   
	        	if(ex != null)
	        	{
	        		// Computed before the report is started; the order relative to LogError does
	        		// not matter because LogError only starts another background task.
	        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
	        		WebServiceHandler.LogError(ex);
	        		// The listener receives the original exception together with its category, so
	        		// callers can treat network failures differently from parse or logic failures.
	        		errorListener.onError(ex, exceptionType);
	        	}
	        	else
	        		listener.onLogoutCompleted();
	        }
	    }.execute();	   
	}
	
	/**
	 * Sends an empty JSON object. The reply is parsed by postData but its success flag is not
	 * read, so only transport and parse failures count as a failed logout.
	 */
	public static void LogoutNonAsync() throws IOException, JSONException
	{		
		JSONObject data = new JSONObject();
		
		// The reply is still read in full, and any Auth-Token header it carries replaces the
		// stored token inside postData.
		WebServiceHandler.postData("UserMethods.aspx/LogOut", data.toString());		
	}
	
	//Check for Auth Token
	public static void CheckAuthToken(final CheckAuthTokenListener listener, final ErrorListener errorListener)
	{
		// Uses the two-slot protocol of the other wrappers: slot 0 receives a caught exception and
		// slot 1 the user. Both can be null together when the server reports no valid token.
		new AsyncTask<Object, Void, Object[]>() 
		{
			protected Object[] doInBackground(Object... params) 
			{
				Object[] objects = new Object[2];
				
	            try
				{
	            	// May return null without throwing; that case still counts as success below.
	            	UserObject user = WebServiceHandler.CheckAuthTokenNonAsync(); 
					objects[1] = user;
				}
				catch(Exception ex) { objects[0] = ex; }
				
				return objects;
	        }

	        protected void onPostExecute(Object[] objects)
	        {   
	        	// A null slot 0 means success even when slot 1 is null, so onCompleted must accept
	        	// a null user.
	        	if(objects[0] != null)
	        	{
	        		Exception ex = (Exception)objects[0]; 
	        		WebServiceHandler.LogError(ex);
	        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
	        		errorListener.onError(ex, exceptionType);
	        	}
	        	else
	        		listener.onCompleted((UserObject)objects[1]);
	        }
	    }.execute();	   
	}
	
	/**
	 * Posts an empty body, because the token travels in the Auth-Token request header that
	 * postData adds. Returns null when success is false, and throws JSONException when the reply
	 * has no readable success flag.
	 */
	public static UserObject CheckAuthTokenNonAsync() throws IOException, JSONException
	{		
		UserObject user = null;
		
		JSONObject postObj = new JSONObject();
		
		JSONObject data = WebServiceHandler.postData("UserMethods.aspx/CheckAuthToken", postObj.toString());
		
		// The user is built only on success; a reply with success true but no data object throws
		// JSONException from getJSONObject.
		if(data.getBoolean("success"))
		{
			user = WebServiceHandler.GetUserFromJson(data.getJSONObject("data"));			
		}
		
		return user;
	}
	
	/**
	 * Sorts exceptions into two categories for ErrorListener. IOException and its subclasses, such
	 * as connection failures or HTTP error statuses raised by getInputStream, map to IOException.
	 * Everything else maps to Exception. Example: a JSONException from a malformed reply is not an
	 * IOException, so it is reported as ExceptionTypes.Exception.
	 */
	public static ExceptionTypes GetExceptionType(Exception ex)
	{
		if(ex instanceof IOException)
			return ExceptionTypes.IOException;
		else
			return ExceptionTypes.Exception;
	}
	
	//Authenticate user
	public static void AuthenticateUser(final String emailAddress, final String password
			, final AuthenticateUserListener listener, final ErrorListener errorListener)
	{
		// The credentials travel through execute's params and are read back by index, so the order
		// in the execute call must stay email first, password second.
		new AsyncTask<Object, Void, Object[]>() 
		{
			protected Object[] doInBackground(Object... params) 
			{
	            String emailAddress = (String)params[0];
	            String password = (String)params[1];
	            Object[] objects = new Object[2];		            
	            
	            try
				{
					UserObject user = WebServiceHandler.AuthenticateUserNonAsync(emailAddress, password);
					// Explicitly clears slot 0 so that a null user with no error is read as a
					// completed attempt.
					objects[0] = null;							
					objects[1] = user;							
				}
				catch(Exception ex) { objects[0] = ex; }
	            
	            return objects;
	        }

	        protected void onPostExecute(Object[] objects)
	        {   
	        	// A non-null slot 0 takes priority, and slot 1 is ignored in that case.
	        	if(objects[0] != null)
	        	{
	        		Exception ex = (Exception)objects[0]; 
	        		WebServiceHandler.LogError(ex);
	        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
	        		errorListener.onError(ex, exceptionType);
	        	}
	        	else
	        		listener.onAuthenticationCompleted((UserObject)objects[1]);
	        }
	    }.execute(emailAddress, password);	   
	}
	
	/**
	 * Sends emailAddress and password as plain JSON members. A reply with success false yields a
	 * null user rather than an exception, so rejected credentials reach onAuthenticationCompleted
	 * as null.
	 */
	public static UserObject AuthenticateUserNonAsync(String emailAddress, String password) throws IOException, JSONException
	{		
		UserObject user = null;
		
		JSONObject postObj = new JSONObject();
		
		postObj.put("emailAddress", emailAddress);
		postObj.put("password", password);
		
		// Goes through postData, so a successful login reply that carries an Auth-Token header
		// stores that token for later calls.
		JSONObject data = WebServiceHandler.postData("UserMethods.aspx/AuthenticateUser", postObj.toString());
		
		if(data.getBoolean("success"))
		{
			user = WebServiceHandler.GetUserFromJson(data.getJSONObject("data"));			
		}
		
		return user;
	}
	
	/**
	 * Builds a UserObject field by field from the reply's data object. Every key other than
	 * UserGuid is optional, because isNull is true both for a missing key and for an explicit JSON
	 * null, and either case leaves the field at its default. The three date fields use one pattern
	 * and tolerate unparsable text.
	 */
	private static UserObject GetUserFromJson(JSONObject obj) throws JSONException
	{
		UserObject user = new UserObject();
		// Fixed to US so the English day and month abbreviations in the date strings parse the
		// same whatever language the device uses.
		Locale locale = Locale.US;
		
		// Required. getString throws JSONException when the key is missing, and UUID.fromString
		// throws IllegalArgumentException on a malformed value; either aborts the whole conversion
		// and reaches the caller's error path.
		user.UserGuid = UUID.fromString(obj.getString("UserGuid"));
		if(!obj.isNull("FirstName")) 
			user.FirstName = obj.getString("FirstName");
    	if(!obj.isNull("LastName")) 
    		user.LastName = obj.getString("LastName");
    	if(!obj.isNull("Username")) 
    		user.Username = obj.getString("Username");
    	if(!obj.isNull("EmailAddress")) 
    		user.EmailAddress = obj.getString("EmailAddress");
    	if(!obj.isNull("CellNumber")) 
    		user.CellNumber= obj.getString("CellNumber");
    	if(!obj.isNull("ProfileImageURL")) 
    		user.ProfileImageUrl = obj.getString("ProfileImageURL");
    	// A parse failure leaves BirthDate unset instead of failing the user load. The warning
    	// quotes the raw text so format mismatches can be found in the log.
    	if(!obj.isNull("BirthDate")) 
    	{	try
    		{
	    		// The pattern expects a weekday abbreviation, a two-digit day, a month
	    		// abbreviation, a four-digit year, 24-hour time and a zone name. Any other shape
	    		// throws ParseException, which the catch turns into a log warning.
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", locale);
	        	user.BirthDate = dateFormat.parse(obj.getString("BirthDate"));
    		} catch(Exception e) { Log.w("GetUser:BirthDate", "Unable to parse birth date '" + obj.getString("BirthDate") + "'"); }
    	}
    	// From here on the string fields follow the same pattern: the value is copied only when
    	// present and not null.
    	if(!obj.isNull("RepLevel")) 
    		user.RepLevel = obj.getString("RepLevel");
    	if(!obj.isNull("City")) 
    		user.City = obj.getString("City");
    	if(!obj.isNull("State")) 
    		user.State = obj.getString("State");
    	if(!obj.isNull("Country")) 
    		user.Country = obj.getString("Country");
    	if(!obj.isNull("SponsorID")) 
    		user.SponsorID = obj.getString("SponsorID");
    	if(!obj.isNull("SponsorFirstName")) 
    		user.SponsorFirstName = obj.getString("SponsorFirstName");
    	if(!obj.isNull("SponsorLastName")) 
    		user.SponsorLastName = obj.getString("SponsorLastName");
    	if(!obj.isNull("SponsorPhoneNumber")) 
    		user.SponsorPhoneNumber = obj.getString("SponsorPhoneNumber");
    	if(!obj.isNull("SponsorEmailAddress")) 
    		user.SponsorEmailAddress = obj.getString("SponsorEmailAddress");
    	if(!obj.isNull("SponsorProfileImageURL")) 
    		user.SponsorProfileImageUrl = obj.getString("SponsorProfileImageURL");
    	if(!obj.isNull("DirectorID")) 
    		user.DirectorID = obj.getString("DirectorID");
    	if(!obj.isNull("DirectorFirstName")) 
    		user.DirectorFirstName= obj.getString("DirectorFirstName");
    	if(!obj.isNull("DirectorLastName")) 
    		user.DirectorLastName= obj.getString("DirectorLastName");
    	if(!obj.isNull("DirectorPhoneNumber")) 
    		user.DirectorPhoneNumber = obj.getString("DirectorPhoneNumber");
    	if(!obj.isNull("DirectorEmailAddress")) 
    		user.DirectorEmailAddress = obj.getString("DirectorEmailAddress");
    	if(!obj.isNull("DirectorProfileImageURL")) 
    		user.DirectorProfileImageUrl = obj.getString("DirectorProfileImageURL");
    	if(!obj.isNull("CalculatedLevel")) 
    		user.CalculatedLevel = obj.getString("CalculatedLevel");
    	// getInt throws JSONException when the value cannot be read as an int. Unlike the date
    	// fields this is not caught, so a bad count fails the entire conversion.
    	if(!obj.isNull("PersonalActiveITACount")) 
    		user.PersonalActiveITACount = obj.getInt("PersonalActiveITACount");
    	if(!obj.isNull("PersonalActiveRepCount")) 
    		user.PersonalActiveRepCount = obj.getInt("PersonalActiveRepCount");
    	// Copied as the server sends it, with no range check.
    	if(!obj.isNull("NextLevelProgress")) 
    		user.NextLevelProgress = obj.getInt("NextLevelProgress");
    	if(!obj.isNull("RepSignupDate")) 
    	{	try
    		{
	    		// Each date field builds its own formatter locally, so no formatter state is
	    		// shared between fields or between concurrent calls.
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", locale);
	        	user.RepSignupDate = dateFormat.parse(obj.getString("RepSignupDate"));
    		} catch(Exception e) { Log.w("GetUser:RepSignupDate", "Unable to parse rep signup date '" + obj.getString("RepSignupDate") + "'"); }
    	}
    	if(!obj.isNull("LastRepActivityMessage")) 
    		user.LastRepActivityMessage = obj.getString("LastRepActivityMessage");
    	if(!obj.isNull("LastRepActivityDate")) 
    	{	try
    		{
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", locale);
	        	// The same pattern and locale as the other two date fields, so all three must
	        	// arrive in one format.
	        	user.LastRepActivityDate = dateFormat.parse(obj.getString("LastRepActivityDate"));
    		} catch(Exception e) { Log.w("GetUser:LastRepActivity", "Unable to parse last rep activity date '" + obj.getString("LastRepActivityDate") + "'"); }
    	}	
    	
    	// The object is returned even when some optional fields could not be read, so callers must
    	// expect unset fields.
    	return user;
	}
	
	//Update user
		public static void UpdateUser(final String firstName, final String LastName, final String username
				, final String emailAddress, final String currentPassword
				, final String newPassword, final UpdateUserListener listener, final ErrorListener errorListener)
		{
			// The public parameter LastName is passed as the second execute argument, so inside
			// doInBackground it arrives as params[1] and is read as lastName.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            // The six fields are read back in the same order as the execute call below.
		            // All six are Strings, so reordering either side would swap fields without any
		            // cast error.
		            String firstName = (String)params[0];
		            String lastName = (String)params[1];
		            String username = (String)params[2];
		            String emailAddress = (String)params[3];
		            String currentPassword= (String)params[4];
		            String newPassword = (String)params[5];
		            		            
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	// Returns the raw reply rather than a parsed result; its flags are read in
		            	// onPostExecute on the UI thread.
		            	JSONObject result = WebServiceHandler.UpdateUserNonAsync(firstName, lastName, username, emailAddress, currentPassword, newPassword);							
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	// Holds the reply for flag extraction; stays null on the error path.
		        	JSONObject data= null;
		        	Object exObj = objArray[0];
		        	// The transport error path matches the other wrappers: report, categorize,
		        	// notify.
		        	if(exObj != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        	{
		        		// These defaults are what the listener receives when slot 1 is null: every
		        		// flag false and an empty message.
		        		Boolean success = false;
		        		Boolean authenticated = false;
		        		Boolean uniqueEmail = false;
		        		Boolean uniqueUsername = false;
		        		String errorMessage = "";
		        		
		        		// postData always builds a new JSONObject, so this is non-null whenever
		        		// slot 0 is null.
		        		data = (JSONObject)objArray[1];
		        		if(data != null)
		        		{
			        		try
			        		{
			        			// Each flag is true only when the key exists and its text form,
			        			// lowercased, equals "true". A JSON true, "true" or "TRUE" all
			        			// count; 1 or "yes" count as false. Example: {"success":"True"}
			        			// gives success true.
			        			success = (data.has("success") && "true".equals(data.get("success").toString().toLowerCase()) ? true : false);
			        			authenticated = (data.has("authenticated") && "true".equals(data.get("authenticated").toString().toLowerCase()) ? true : false);
			        			uniqueEmail = (data.has("email_available") && "true".equals(data.get("email_available").toString().toLowerCase()) ? true : false);
			        			uniqueUsername = (data.has("username_available") && "true".equals(data.get("username_available").toString().toLowerCase()) ? true : false);
			        			// The message is taken through toString, so a non-string
			        			// error_message is still passed on as text; a missing key yields
			        			// an empty string.
			        			errorMessage = (data.has("error_message") ? data.get("error_message").toString() : "");	        			
			        		} 
			        		catch (JSONException ex) 
			        		{
			        			// Unlike the transport error path, this branch does not call
			        			// LogError. The return stops onCompleted from also firing.
			        			ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
				        		errorListener.onError(ex, exceptionType);
				        		return;
			        		}
			                
		        		}
	        			
	        			// Called once per successful reply, even when the server reports failure;
	        			// callers must read success and the availability flags to tell the
	        			// outcomes apart.
	        			listener.onCompleted(success, authenticated, uniqueEmail, uniqueUsername, errorMessage);
		        	}
		        }
		    }.execute(firstName, LastName, username, emailAddress, currentPassword, newPassword);	   
		}
		
		/**
		 * Posts the six fields under camelCase keys and returns the parsed reply unchanged. Its
		 * success, authenticated, email_available, username_available and error_message members
		 * are read by the wrapper.
		 */
		public static JSONObject UpdateUserNonAsync(String firstName, String lastName, String username
				, String emailAddress, String currentPassword, String newPassword) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			obj.put("firstName", firstName);
			obj.put("lastName", lastName);
			obj.put("username", username);
			obj.put("emailAddress", emailAddress);
			obj.put("currentPassword", currentPassword);
			obj.put("newPassword", newPassword);
			
			// The current password travels in the JSON body alongside the new one.
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/UpdateUser", obj.toString());
			
			if((data != null) && data.has("success") && data.get("success").toString().toLowerCase() != "true")
			{
			}
			
			// The reply is returned as is, whatever its success value.
			return data;
		}
		
		//Save Device Registration ID
		public static void AddDevice(final String registrationID, final AddDeviceListener listener, final ErrorListener errorListener)
		{
			// Wraps AddDeviceNonAsync. The registration ID is passed through execute rather than
			// captured by the task.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            String registrationID = (String)params[0];
		            
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	// The Boolean is autoboxed from AddDeviceNonAsync's primitive boolean; the
		            	// cast in onPostExecute unboxes it again.
		            	Boolean result = false;
		            	result = WebServiceHandler.AddDeviceNonAsync(registrationID);
		            	
						objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	// A false result is not an error here. It reaches onAddDeviceCompleted as
		        	// false.
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onAddDeviceCompleted((Boolean)objArray[1]);
		        }
		    }.execute(registrationID);	   
		}
		
		/**
		 * Registers this device under the fixed type code "Android". The result is the server's
		 * success flag, so a rejected registration comes back as false rather than as an
		 * exception.
		 */
		public static boolean AddDeviceNonAsync(String registrationID) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			obj.put("deviceTypeCode", "Android");
			obj.put("deviceRegistrationID", registrationID);
			
			// The current auth token goes with the request, so the registration belongs to the
			// user whose token is stored at the time of the call.
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/UpdateDeviceRegistrationID", obj.toString());
			
			return data.getBoolean("success");
		}
		
		//Get News Unviewed Count
		public static void GetNewsUnviewedCount(final GetNewsUnviewedCountListener listener, final ErrorListener errorListener)
		{
			// No input is needed; the count is for the user behind the stored auth token.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	short result = 0;
		            	result = WebServiceHandler.GetNewsUnviewedCountNonAsync();									
		            	
		            	// The short is boxed to Short here, which matches the (Short) cast in
		            	// onPostExecute. Storing an Integer instead would make that cast throw
		            	// ClassCastException.
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Short)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Reads unviewed_count as an int and narrows it to short, keeping the low 16 bits. Counts
		 * up to 32767 pass unchanged, while 40000 becomes -25536. No success check is made, so a
		 * reply without unviewed_count throws JSONException.
		 */
		public static short GetNewsUnviewedCountNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
						
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetCompanyNewsUnviewedCount", obj.toString());
			
			return (short)data.getInt("unviewed_count");
		}
		
		//Set News Viewed
		public static void SetNewsViewed(final SetNewsViewedListener listener, final ErrorListener errorListener)
		{
			// Runs SetNewsViewedNonAsync and reports its Boolean, which the server decides,
			// through onCompleted.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	Boolean result = false;
		            	result = WebServiceHandler.SetNewsViewedNonAsync();									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Boolean)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Marks company news as viewed for the user behind the stored token and returns the
		 * reply's success flag. A reply without the flag throws JSONException.
		 */
		public static Boolean SetNewsViewedNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/SetCompanyNewsViewed", obj.toString());
			
			return data.getBoolean("success");
		}
	
		//Generate Password Recovery
		public static void GeneratePasswordRecovery(final String emailAddress, final GeneratePasswordRecoveryListener listener
				, final ErrorListener errorListener)
		{
			// The email address is passed through execute and read back as params[0].
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            String emailAddress = (String)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	Boolean result = false;
		            	result = WebServiceHandler.GeneratePasswordRecoveryNonAsync(emailAddress);
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Boolean)objArray[1]);
		        }
		    }.execute(emailAddress);	   
		}
		
		/**
		 * Asks the server to start password recovery for emailAddress and returns its success
		 * flag. What a false result means for an unknown address is decided by the server.
		 */
		public static Boolean GeneratePasswordRecoveryNonAsync(String emailAddress) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			obj.put("emailAddress", emailAddress);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GeneratePasswordRecovery", obj.toString());
			
			return data.getBoolean("success");
			
		}
		
		//Create Share
		public static void CreateShare(final ShareObject share, final CreateShareListener listener
				, final ErrorListener errorListener)
		{
			// Wraps CreateShareNonAsync. Unlike most wrappers, the reply's data object is
			// converted to a ShareObject on the UI thread in onPostExecute.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            // The share read back here is the same object passed to execute, so the
		            // attribute that CreateShareNonAsync adds ends up in the caller's share.
		            ShareObject share = (ShareObject)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	JSONObject result = null;
		            	result = WebServiceHandler.CreateShareNonAsync(share);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        	{
		        		// Both are filled only when the reply is present and parsable.
		        		JSONObject data= null;
		        		JSONObject shareData = null;
		        		
		        		data = (JSONObject)objArray[1];
		        		// postData always returns a new object, so this guard passes whenever slot
		        		// 0 is null.
		        		if(data != null)
		        		{
			        		try
			        		{
			        			// getJSONObject throws JSONException when data is missing, for
			        			// example on a reply with success false and no data member. That
			        			// case is reported to errorListener as an Exception, without
			        			// LogError.
			        			shareData = data.getJSONObject("data");
			                
			        			// The listener receives a new ShareObject built from the server's
			        			// copy, not the share that was sent.
			        			ShareObject newShare = new ShareObject(shareData);
			        			
			        			listener.onCompleted(newShare);			        			
			        		} 
			        		catch(JSONException ex) 
			        		{
			        			ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
				        		errorListener.onError(ex, exceptionType);
			        		}
			                
		        		}
	        			
		        	}
		        }
		    }.execute(share);	   
		}
		
		/**
		 * Modifies the caller's share as well: from_carrier_name is written into share.Attributes
		 * before the map is turned into the request, so the value stays in that map after the call
		 * and is overwritten on each call.
		 */
		public static JSONObject CreateShareNonAsync(ShareObject share) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			// JSONObject.NULL makes the request carry leadID as an explicit JSON null when there
			// is no lead, instead of leaving the key out.
			obj.put("leadID", (share.LeadID == null) ? JSONObject.NULL : share.LeadID);
			obj.put("shareTypeCode", share.ShareTypeCode);
			// Written into the map before the JSONObject is built from it on the next line, so the
			// carrier name is part of the attributes object that is sent.
			share.Attributes.put("from_carrier_name", TelreDor.getCarrierName());
			// The attribute map becomes a nested JSON object, not a string, unlike the
			// Gson-serialized members elsewhere in this class.
			obj.put("attributes", new JSONObject(share.Attributes));
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/CreateShare", obj.toString());
			
			// Returns the whole reply. The wrapper reads its data member and does not check
			// success.
			return data;
		}
		
		//Get Lead Count
		public static void GetLeadCount(final LeadCountListener listener
				, final ErrorListener errorListener)
		{
			// No input; the count is for the user behind the stored auth token.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	// A boxed Integer, so onPostExecute can cast slot 1 straight to Integer.
		            	Integer result = null;
		            	result = WebServiceHandler.GetLeadCountNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Integer)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Reads count without checking success, so a reply lacking count throws JSONException
		 * instead of returning a default.
		 */
		public static Integer GetLeadCountNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetLeadCount", obj.toString());
			
			return data.getInt("count");
		}
		
		//Get Leads
		public static void GetLeads(final LeadCollection collection, final GetLeadsListener listener
							, final ErrorListener errorListener)
		{
			// Delegates with a null search. GetLeadsNonAsync replaces that with a default
			// LeadSearchObject, so both overloads send a search member.
			GetLeads(null, collection, listener, errorListener);
		}
		
		public static void GetLeads(final LeadSearchObject searchObject, final LeadCollection collection, final GetLeadsListener listener
				, final ErrorListener errorListener)
		{
			// The search object and the current collection are passed through execute and read
			// back by index in the same order.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            LeadSearchObject searchObject = (LeadSearchObject)params[0];
		            LeadCollection collection = (LeadCollection)params[1];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	LeadCollection result = null;
		            	result = WebServiceHandler.GetLeadsNonAsync(searchObject, collection);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((LeadCollection)objArray[1]);
		        }
		    }.execute(searchObject, collection);	   
		}
		
		/**
		 * Fetches the next batch of leads. The IDs already held in collection are sent as
		 * excludedIDs for the server to leave out, and the reply's data array is loaded into a
		 * fresh LeadCollection that is returned on its own; the passed collection is not modified.
		 * Returns null when success is false.
		 */
		public static LeadCollection GetLeadsNonAsync(LeadSearchObject searchObject, LeadCollection collection) throws IOException, JSONException
		{		
			//Search
			if(searchObject == null)
				searchObject = new LeadSearchObject();
			
			//Excluded ids
			ArrayList<Integer> excludedIDs = new ArrayList<Integer>();
			// A null collection means nothing is excluded, which is the first-page case. Example:
			// a collection holding leads with IDs 12 and 30 gives excludedIDs [12, 30].
			if(collection != null)
			{
				// Leads must be non-null and every element in it must be non-null; otherwise a
				// NullPointerException is thrown and reaches the wrapper's error path.
				for(int i = 0; i < collection.Leads.length; i++)
					excludedIDs.add(collection.Leads[i].ID);
			}
			
			//Update JSON Data
			Gson gson = new GsonBuilder()
			    .setDateFormat("EEE, dd MMM yyyy HH:mm:ss Z").create();
			
			JSONObject obj = new JSONObject();
			// Gson turns the search object into a string, so "search" holds JSON text inside a
			// string member rather than a nested object. Its Date fields use the pattern above,
			// with a numeric Z offset unlike the z zone name that GetUserFromJson parses.
			obj.put("search", gson.toJson(searchObject));
			// The list object is placed under excludedIDs as it stands; an empty list is sent when
			// there is nothing to exclude.
			obj.put("excludedIDs", excludedIDs);
			
			LeadCollection results = null;
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/SearchLeads", obj.toString());
			
			// A false success yields null, so the listener must handle a null collection as well
			// as an error.
			if(!data.getBoolean("success"))
				return null;
			
			JSONArray leadsJSONArray = data.getJSONArray("data");
		    results = new LeadCollection();
		    // The collection's own Load turns each array element into a lead; its failures
		    // propagate as JSONException.
		    results.Load(leadsJSONArray);
			
			return results;
		}
		
		//Hide Leads
		public static void HideLeads(final ArrayList<Integer> leadsIDs, final HideUnhideLeadsListener listener
				, final ErrorListener errorListener)
		{
			// Wraps HideLeadsNonAsync. The ID list goes through execute and the result comes back
			// as a Boolean.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            // Unchecked cast from Object; the list passed to execute must really be an
		            // ArrayList of Integer.
		            ArrayList<Integer> leadIDs = (ArrayList<Integer>)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	Boolean result = false;
		            	result = WebServiceHandler.HideLeadsNonAsync(leadIDs);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Boolean)objArray[1]);
		        }
		    }.execute(leadsIDs);	   
		}
		
		/**
		 * Sends the IDs under leadIDs and maps the reply's success to the result. A false reply is
		 * returned as false, not thrown.
		 */
		public static Boolean HideLeadsNonAsync(ArrayList<Integer> leadsIDs) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			obj.put("leadIDs", leadsIDs);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/HideLeads", obj.toString());

			// Equivalent to returning the success flag directly; a reply with no success flag
			// throws JSONException.
			if(!data.getBoolean("success"))
				return false;
			
			return true;
		}
		
		//Unhide Leads
		public static void UnhideLeads(final ArrayList<Integer> leadsIDs, final HideUnhideLeadsListener listener
				, final ErrorListener errorListener)
		{
			// Mirrors HideLeads and reports through the same HideUnhideLeadsListener type, so the
			// callback alone does not tell which operation finished.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            ArrayList<Integer> leadIDs = (ArrayList<Integer>)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	Boolean result = false;
		            	result = WebServiceHandler.UnhideLeadsNonAsync(leadIDs);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Boolean)objArray[1]);
		        }
		    }.execute(leadsIDs);	   
		}
		
		/**
		 * Same request shape as HideLeadsNonAsync, sent to the UnhideLeads endpoint.
		 */
		public static Boolean UnhideLeadsNonAsync(ArrayList<Integer> leadsIDs) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			obj.put("leadIDs", leadsIDs);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/UnhideLeads", obj.toString());

			if(!data.getBoolean("success"))
				return false;
			
			return true;
		}
		
		//Get Lead Activity
		public static void GetLeadActivity(final Integer leadID, final GetLeadActivityListener listener
				, final ErrorListener errorListener)
		{
			// The lead ID is boxed by execute and read back as an Integer in doInBackground.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            Integer leadID = (Integer)params[0];
		            
		            try
					{
		            	TrackingCollection result = null;
		            	result = WebServiceHandler.GetTrackingActivityNonAsync(leadID);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((TrackingCollection)objArray[1]);
		        }
		    }.execute(leadID);	   
		}
		
		/**
		 * Posts the lead ID to the GetLeadActivity endpoint and loads the data array into a
		 * TrackingCollection. Returns null when success is false.
		 */
		public static TrackingCollection GetTrackingActivityNonAsync(Integer leadID) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			obj.put("leadID", leadID);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetLeadActivity", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			TrackingCollection collection = new TrackingCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Get Banners
		public static void GetBanners(final GetBannersListener listener, final ErrorListener errorListener)
		{
			// Wraps GetBannersNonAsync with the usual exception and result slots.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	BannerCollection result = null;
		            	result = WebServiceHandler.GetBannersNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((BannerCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Banners come from the ContentMethods service, not UserMethods; the same postData
		 * transport and token handling apply to both.
		 */
		public static BannerCollection GetBannersNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("ContentMethods.aspx/GetBanners", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			BannerCollection collection = new BannerCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Get Videos
		public static void GetVideos(final GetVideosListener listener, final ErrorListener errorListener)
		{
			// Wraps GetVideosNonAsync; a null collection from a false success reaches onCompleted
			// unchanged.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	VideoCollection result = null;
		            	result = WebServiceHandler.GetVideosNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((VideoCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Loads the full video list from ContentMethods; null when success is false.
		 */
		public static VideoCollection GetVideosNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("ContentMethods.aspx/GetVideos", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			VideoCollection collection = new VideoCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Get Videos By Tags
		public static void GetVideosByTags(final JSONArray tags, final GetVideosListener listener, final ErrorListener errorListener)
		{
			// tags is captured from the enclosing method rather than passed through execute, which
			// is why execute takes no arguments here.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	VideoCollection result = null;
		            	result = WebServiceHandler.GetVideosByTagsNonAsync(tags);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((VideoCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Sends the tag array as a string under tagJson, so the server receives JSON text rather
		 * than a nested array. A null tags throws NullPointerException, which is reported as an
		 * Exception-type error.
		 */
		public static VideoCollection GetVideosByTagsNonAsync(JSONArray tags) throws IOException, JSONException
		{	
			JSONObject obj = new JSONObject();
			obj.put("tagJson", tags.toString());
			
			JSONObject data = WebServiceHandler.postData("ContentMethods.aspx/GetVideosByTags", obj.toString());

			// Shares the video result shape with GetVideosNonAsync, so the same VideoCollection
			// loading and listener type serve both.
			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			VideoCollection collection = new VideoCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Get Sites
		public static void GetSites(final GetSitesListener listener, final ErrorListener errorListener)
		{
			// Wraps GetSitesNonAsync with the usual exception and result slots.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	SiteCollection result = null;
		            	result = WebServiceHandler.GetSitesNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((SiteCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Loads the site list from ContentMethods; null when success is false.
		 */
		public static SiteCollection GetSitesNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("ContentMethods.aspx/GetSites", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			SiteCollection collection = new SiteCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Get User Notification Types
		public static void GetUserNotificationTypes(final GetUserNotificationTypesListener listener, final ErrorListener errorListener)
		{
			// Wraps GetUserNotificationTypesNonAsync; the collection it returns is the one later
			// passed to SaveUserNotificationTypes.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserNotificationTypeCollection result = null;
		            	result = WebServiceHandler.GetUserNotificationTypesNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserNotificationTypeCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Loads the user's notification types; null when success is false.
		 */
		public static UserNotificationTypeCollection GetUserNotificationTypesNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserNotificationTypes", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserNotificationTypeCollection collection = new UserNotificationTypeCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Save User Notification Types
		public static void SaveUserNotificationTypes(final UserNotificationTypeCollection collection, final SaveUserNotificationTypesListener listener
						, final ErrorListener errorListener)
		{
			// The collection is passed through execute and read back as params[0].
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            UserNotificationTypeCollection collection = (UserNotificationTypeCollection)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	Boolean result = null;
		            	result = WebServiceHandler.SaveUserNotificationTypesNonAsync(collection);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Boolean)objArray[1]);
		        }
		    }.execute(collection);	   
		}
		
		/**
		 * Serializes the collection's Items array with Gson into a string member "types", so the
		 * server receives JSON text inside a string. Date fields use the same pattern as the lead
		 * search.
		 */
		public static Boolean SaveUserNotificationTypesNonAsync(UserNotificationTypeCollection collection) throws IOException, JSONException
		{		
			//Update JSON Data
			Gson gson = new GsonBuilder()
			    .setDateFormat("EEE, dd MMM yyyy HH:mm:ss Z").create();
			
			JSONObject obj = new JSONObject();
			obj.put("types", gson.toJson(collection.Items));
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/SaveUserNotificationTypes", obj.toString());

			// postData never returns null, so the result equals the success flag; a reply without
			// the flag throws JSONException.
			if((data != null) && data.getBoolean("success"))
				return true;
			else
				return false;
						
		}
		
		//Set Video Favorite
		public static void SetVideoFavorite(final Integer videoID, final boolean isFavorite, final SetVideoFavoriteListener listener
				, final ErrorListener errorListener)
		{
			// Only isFavorite travels through execute; videoID is read from the enclosing method's
			// final parameter.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            // The boxed Boolean from execute is unboxed by the cast and boxed again into
		            // the local.
		            Boolean isFavorite = (boolean)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	Boolean result = null;
		            	result = WebServiceHandler.SetVideoFavoriteNonAsync(videoID, isFavorite);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		WebServiceHandler.LogError(ex);
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((Boolean)objArray[1]);
		        }
		    }.execute(isFavorite);	   
		}
		
		/**
		 * Sends videoID and isFavorite and returns the reply's success flag; a null videoID is
		 * sent as given.
		 */
		public static Boolean SetVideoFavoriteNonAsync(Integer videoID, boolean isFavorite) throws IOException, JSONException
		{		
			//Update JSON Data
			JSONObject obj = new JSONObject();
			obj.put("videoID", videoID);
			obj.put("isFavorite", isFavorite);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/SetVideoFavorite", obj.toString());

			if((data != null) && data.getBoolean("success"))
				return true;
			else
				return false;
						
		}
		
		//Get User Dashboard
		public static void GetUserDashboard(final GetUserDashboardListener listener, final ErrorListener errorListener)
		{
			// Wraps GetUserDashboardNonAsync with the usual exception and result slots.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserDashboardObject result = null;
		            	result = WebServiceHandler.GetUserDashboardNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserDashboardObject)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Unlike the collection loaders, the data member here is a single object, passed whole to
		 * the UserDashboardObject constructor.
		 */
		public static UserDashboardObject GetUserDashboardNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserDashboard", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONObject jsonObject = data.getJSONObject("data");
			
			UserDashboardObject dashboardObject = new UserDashboardObject(jsonObject);
			
			return dashboardObject;
		}
		
		//Get Company News
		public static void GetCompanyNews(final GetCompanyNewsListener listener, final ErrorListener errorListener)
		{
			// Wraps GetCompanyNewsNonAsync with the usual exception and result slots.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	CompanyNewsCollection result = null;
		            	result = WebServiceHandler.GetCompanyNewsNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }

		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((CompanyNewsCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Loads company news for the current user; null when success is false.
		 */
		public static CompanyNewsCollection GetCompanyNewsNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetCompanyNews", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			CompanyNewsCollection collection = new CompanyNewsCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Get Calendar Entries
		public static void GetCalendarEntries(final GetCalendarEntriesListener listener, final ErrorListener errorListener)
		{
			// Wraps GetCalendarEntriesNonAsync with the usual exception and result slots.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	CalendarEntryCollection result = null;
		            	result = WebServiceHandler.GetCalendarEntriesNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((CalendarEntryCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Loads the calendar entry list; null when success is false.
		 */
		public static CalendarEntryCollection GetCalendarEntriesNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetCalendarEntries", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			CalendarEntryCollection collection = new CalendarEntryCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
		
		//Get Calendar Entry
		public static void GetCalendarEntry(final int id, final GetCalendarEntryListener listener, final ErrorListener errorListener)
		{
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
					// The int id is autoboxed by execute(id) and unboxed here.
					int id = (Integer)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	CalendarEntryObject result = null;
		            	result = WebServiceHandler.GetCalendarEntryNonAsync(id);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((CalendarEntryObject)objArray[1]);
		        }
		    }.execute(id);	   
		}
		
		/**
		 * Fetches one calendar entry by id; the data member is a single object, and null is
		 * returned when success is false.
		 */
		public static CalendarEntryObject GetCalendarEntryNonAsync(int id) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			obj.put("id", id);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetCalendarEntry", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONObject jsonObject = data.getJSONObject("data");
			CalendarEntryObject calendarEntry = new CalendarEntryObject(jsonObject);
			
			return calendarEntry;
		}
		
		//Get User Personal User by ID
		public static void GetUserPersonalUser(final int id, final GetUserPersonalUserListener listener, final ErrorListener errorListener)
		{
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
					// Same boxing round trip as GetCalendarEntry.
					int id = (Integer)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserPersonalUserObject result = null;
		            	result = WebServiceHandler.GetUserPersonalUserNonAsync(id);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserPersonalUserObject)objArray[1]);
		        }
		    }.execute(id);	   
		}
		
		/**
		 * Fetches one personal user by id from GetUserPersonalUserByID; null when success is
		 * false.
		 */
		public static UserPersonalUserObject GetUserPersonalUserNonAsync(int id) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			obj.put("id", id);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserPersonalUserByID", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONObject jsonObject = data.getJSONObject("data");
			UserPersonalUserObject response = new UserPersonalUserObject(jsonObject);
			
			return response;
		}
		
		//Get User Personal Users
		public static void GetUserPersonalUsers(final UserPersonalUserCollection collection, final GetUserPersonalUsersListener listener
				, final ErrorListener errorListener)
		{
			// The collection passed in may be extended in place by GetUserPersonalUsersNonAsync,
			// and the listener receives that same object.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
					UserPersonalUserCollection collection = (UserPersonalUserCollection)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserPersonalUserCollection result = null;
		            	result = WebServiceHandler.GetUserPersonalUsersNonAsync(collection);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserPersonalUserCollection)objArray[1]);
		        }
		    }.execute(collection);	   
		}
		
		/**
		 * Unlike the reps and ITAs variants, this one appends the new batch to the passed
		 * collection through Add and returns that same collection, so the listener gets the
		 * caller's object grown by the new items. With a null collection the new batch is returned
		 * on its own, and a false success returns null without touching the collection.
		 */
		public static UserPersonalUserCollection GetUserPersonalUsersNonAsync(UserPersonalUserCollection collection) throws IOException, JSONException
		{		
			//Excluded ids
			ArrayList<Integer> excludedIDs = new ArrayList<Integer>();
			// IDs already loaded are sent as excludedIDs. Example: items with IDs 3 and 9 give
			// excludedIDs [3, 9].
			if(collection != null)
			{
				for(int i = 0; i < collection.Items.length; i++)
					excludedIDs.add(collection.Items[i].ID);
			}
			
			JSONObject obj = new JSONObject();
			obj.put("excludedIDs", excludedIDs);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserPersonalUsers", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserPersonalUserCollection response = new UserPersonalUserCollection();
			
			response.Load(jsonArray);
			
			// First page: there is nothing to merge into.
			if(collection == null)
				return response;
			
			// The merge happens on the worker thread, so the caller's collection changes before
			// onPostExecute runs.
			collection.Add(response);
			
			return collection;
		}
		
		//Get User Personal Reps
		public static void GetUserPersonalReps(final String viewType, final String sortColumn
				, final boolean sortDescending, final UserPersonalUserCollection collection
				, final GetUserPersonalUsersListener listener
				, final ErrorListener errorListener)
		{
			// Four values pass through execute in a fixed order that doInBackground reads back by
			// index.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
					String viewType = (String)params[0];
					String sortColumn = (String)params[1];
					// sortDescending is boxed by execute and read back as a Boolean, then unboxed
					// when passed to the boolean parameter.
					Boolean sortDescending = (Boolean)params[2];
					UserPersonalUserCollection collection = (UserPersonalUserCollection)params[3];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserPersonalUserCollection result = null;
		            	result = WebServiceHandler.GetUserPersonalRepsNonAsync(viewType, sortColumn, sortDescending, collection);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserPersonalUserCollection)objArray[1]);
		        }
		    }.execute(viewType, sortColumn, sortDescending, collection);	   
		}
		
		/**
		 * Sends the exclusions plus viewType, sortColumn and sortDescending as given, and returns
		 * only the new batch; the passed collection is read for IDs but not extended. Null when
		 * success is false.
		 */
		public static UserPersonalUserCollection GetUserPersonalRepsNonAsync(String viewType, String sortColumn
				, boolean sortDescending, UserPersonalUserCollection collection) throws IOException, JSONException
		{		
			//Excluded ids
			ArrayList<Integer> excludedIDs = new ArrayList<Integer>();
			if(collection != null)
			{
				for(int i = 0; i < collection.Items.length; i++)
					excludedIDs.add(collection.Items[i].ID);
			}
			
			JSONObject obj = new JSONObject();
			obj.put("excludedIDs", excludedIDs);
			obj.put("sortColumn", sortColumn);
			obj.put("sortDescending", sortDescending);
			obj.put("viewType", viewType);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserPersonalReps", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserPersonalUserCollection response = new UserPersonalUserCollection();
			
			response.Load(jsonArray);
			
			return response;
		}
		
		//Get User Personal ITAs
		public static void GetUserPersonalITAs(final Boolean isActive, final UserPersonalUserSortType sortType
				, final UserPersonalUserCollection collection, final GetUserPersonalUsersListener listener
				, final ErrorListener errorListener)
		{
			// isActive, sortType and collection are passed through execute and read back by index.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
					Boolean isActive = (Boolean)params[0];
					UserPersonalUserSortType sortType = (UserPersonalUserSortType)params[1];
					UserPersonalUserCollection collection = (UserPersonalUserCollection)params[2];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserPersonalUserCollection result = null;
		            	result = WebServiceHandler.GetUserPersonalITAsNonAsync(isActive, sortType, collection);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserPersonalUserCollection)objArray[1]);
		        }
		    }.execute(isActive, sortType, collection);	   
		}
		
		/**
		 * Turns sortType into a column name and direction before sending. Like the reps variant,
		 * it returns only the new batch and leaves the passed collection unchanged.
		 */
		public static UserPersonalUserCollection GetUserPersonalITAsNonAsync(Boolean isActive, UserPersonalUserSortType sortType
				, UserPersonalUserCollection collection) throws IOException, JSONException
		{		
			//Excluded ids
			ArrayList<Integer> excludedIDs = new ArrayList<Integer>();
			if(collection != null)
			{
				for(int i = 0; i < collection.Items.length; i++)
					excludedIDs.add(collection.Items[i].ID);
			}
			
			JSONObject obj = new JSONObject();
			obj.put("excludedIDs", excludedIDs);
			
			// Defaults: activity_date, ascending. The switch changes only what each case needs.
			String sortColumn = "activity_date";
			Boolean sortDescending = false;
			// A null sortType throws NullPointerException at this switch, which reaches
			// errorListener as an Exception-type error.
			switch(sortType)
			{
				// There is no break here, so SignupDateDesc sets descending and then runs the
				// SignupDateAsc case too, giving signup_date descending.
				case SignupDateDesc:
					sortDescending = true;
				case SignupDateAsc:
					sortColumn = "signup_date";
					break;
				// Keeps both defaults: activity_date ascending.
				case ActivityDateAsc:
					break;
				case ActivityDateDesc:
					sortDescending = true;
					break;
				// Any other constant sorts by activity_date descending.
				default:
					sortDescending = true;
					break;
			}
			
			obj.put("sortColumn", sortColumn);
			obj.put("sortDescending", sortDescending);
			// isActive is sent as given, with no check or default.
			obj.put("isActive", isActive);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserPersonalITAs", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserPersonalUserCollection response = new UserPersonalUserCollection();
			
			response.Load(jsonArray);
			
			return response;
		}
		
		//Get User Personal User Activity for Reps
		public static void GetUserPersonalUserActivityForRep(final int userPersonalUserID, final GetUserPersonalUserActivityListener listener
				, final ErrorListener errorListener)
		{
			// The int ID is boxed by execute and unboxed in doInBackground.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
					int id = (Integer)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserPersonalUserActivityCollection result = null;
		            	result = WebServiceHandler.GetUserPersonalUserActivityForRepNonAsync(id);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserPersonalUserActivityCollection)objArray[1]);
		        }
		    }.execute(userPersonalUserID);	   
		}
		
		/**
		 * Sends userPersonalUserID to GetPersonalRepActivity; null when success is false.
		 */
		public static UserPersonalUserActivityCollection GetUserPersonalUserActivityForRepNonAsync(int userPersonalUserID) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			obj.put("userPersonalUserID", userPersonalUserID);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetPersonalRepActivity", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserPersonalUserActivityCollection response = new UserPersonalUserActivityCollection();
			
			response.Load(jsonArray);
			
			return response;
		}
		
		//Get User Personal User Activity for ITA
		public static void GetUserPersonalUserActivityForITA(final int userPersonalUserID, final GetUserPersonalUserActivityListener listener
				, final ErrorListener errorListener)
		{
			// Same shape as the rep variant; only the endpoint differs.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
					int id = (Integer)params[0];
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserPersonalUserActivityCollection result = null;
		            	result = WebServiceHandler.GetUserPersonalUserActivityForITANonAsync(id);
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserPersonalUserActivityCollection)objArray[1]);
		        }
		    }.execute(userPersonalUserID);	   
		}
		
		/**
		 * Sends userPersonalUserID to GetPersonalITAActivity and loads the same collection type as
		 * the rep variant.
		 */
		public static UserPersonalUserActivityCollection GetUserPersonalUserActivityForITANonAsync(int userPersonalUserID) throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			obj.put("userPersonalUserID", userPersonalUserID);
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetPersonalITAActivity", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserPersonalUserActivityCollection response = new UserPersonalUserActivityCollection();
			
			response.Load(jsonArray);
			
			return response;
		}
		
		//Get User Recent Sales
		public static void GetUserRecentSales(final GetUserRecentSalesListener listener, final ErrorListener errorListener)
		{
			// Wraps GetUserRecentSalesNonAsync with the usual exception and result slots.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserRecentSaleCollection result = null;
		            	result = WebServiceHandler.GetUserRecentSalesNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserRecentSaleCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Loads recent sales from the GetUserRecentDownlineSales endpoint; null when success is
		 * false.
		 */
		public static UserRecentSaleCollection GetUserRecentSalesNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserRecentDownlineSales", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserRecentSaleCollection collection = new UserRecentSaleCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
	
		//Get User Ranks
		public static void GetUserRanks(final GetUserRanksListener listener, final ErrorListener errorListener)
		{
			// Wraps GetUserRanksNonAsync with the usual exception and result slots.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	UserRankCollection result = null;
		            	result = WebServiceHandler.GetUserRanksNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((UserRankCollection)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Loads the rank list; null when success is false.
		 */
		public static UserRankCollection GetUserRanksNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetUserRanks", obj.toString());

			if(!data.getBoolean("success"))
				return null;
						
			JSONArray jsonArray = data.getJSONArray("data");
			UserRankCollection collection = new UserRankCollection();
			
			collection.Load(jsonArray);
			
			return collection;
		}
	
		//Get Video Tag Types
		public static void GetVideoTagTypes(final GetVideoTagTypesListener listener, final ErrorListener errorListener)
		{
			// The listener receives the raw JSONArray, because no model collection is built for
			// tag types.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	JSONArray result = null;
		            	result = WebServiceHandler.GetVideoTagTypesNonAsync();
		            									
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onCompleted((JSONArray)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Does not check success. If data is missing or not an array, getJSONArray throws
		 * JSONException, which is reported as an Exception-type error.
		 */
		public static JSONArray GetVideoTagTypesNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
						
			JSONObject data = WebServiceHandler.postData("ContentMethods.aspx/GetVideoTagTypes", obj.toString());

			JSONArray jsonArray = data.getJSONArray("data");
			
			return jsonArray;
		}
		
		//Get Unacknowledged Achievements
		public static void GetAchievementsUnacknowledged(final GetAchievementsListener listener
				, final ErrorListener errorListener)
		{
			// Shares GetAchievementsListener with GetAchievements, so onGetAchievementsCompleted
			// is called for both the unacknowledged and the full list.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	JSONArray result = null;
		            	result = WebServiceHandler.GetAchievementsUnacknowledgedNonAsync();
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   				        	
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onGetAchievementsCompleted((JSONArray)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Returns the raw data array without checking success; a reply without data throws
		 * JSONException.
		 */
		public static JSONArray GetAchievementsUnacknowledgedNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
						
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetAchievementsUnacknowledged", obj.toString());

			JSONArray jsonArray = data.getJSONArray("data");
			
			return jsonArray;
		}
		
		//Get All Achievements
		public static void GetAchievements(final GetAchievementsListener listener
				, final ErrorListener errorListener)
		{
			// Same shape and listener as GetAchievementsUnacknowledged, only the NonAsync call
			// differs.
			new AsyncTask<Object, Void, Object[]>() 
			{
				protected Object[] doInBackground(Object... params) 
				{
		            Object[] objArray = new Object[2];
		            
		            try
					{
		            	JSONArray result = null;
		            	result = WebServiceHandler.GetAchievementsNonAsync();
		            	
		            	objArray[1] = result;
					}
					catch(Exception ex) { objArray[0] = ex; }
		            
		            return objArray;
		        }
	
		        protected void onPostExecute(Object[] objArray)
		        {   
		        	if(objArray[0] != null)
		        	{
		        		Exception ex = (Exception)objArray[0]; 
		        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
		        		WebServiceHandler.LogError(ex);
		        		errorListener.onError(ex, exceptionType);
		        	}
		        	else
		        		listener.onGetAchievementsCompleted((JSONArray)objArray[1]);
		        }
		    }.execute();	   
		}
		
		/**
		 * Like the unacknowledged variant, it returns the raw array with no success check.
		 */
		public static JSONArray GetAchievementsNonAsync() throws IOException, JSONException
		{		
			JSONObject obj = new JSONObject();
						
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/GetAchievements", obj.toString());

			JSONArray jsonArray = data.getJSONArray("data");
			
			return jsonArray;
		}
		
		//Log Error
		public static void LogError(final Exception ex)
		{
			// Fire and forget: there is no onPostExecute, so the Boolean from LogErrorNonAsync is
			// discarded. Each call starts its own task.
			new AsyncTask<Object, Void, Boolean>() 
		    {
		        protected Boolean doInBackground(Object... params) 
		        {
		            // LogErrorNonAsync catches everything, so a failed report neither throws nor
		            // triggers another LogError.
		            return WebServiceHandler.LogErrorNonAsync((Exception)params[0]);
		        }
		    }.execute(ex);	   
		}
		
		/**
		 * Formats only the exception's own frames, one StackTraceElement text per line with a
		 * trailing newline; frames of any cause are left out. Example: two frames give
		 * "a.B.c(B.java:10)\na.B.d(B.java:20)\n", and an empty trace gives "".
		 */
		public static String stackTraceToString(Throwable exc){
		    StackTraceElement[] els = exc.getStackTrace();
		    StringBuilder output = new StringBuilder();
		    for(StackTraceElement el: els)
		    {
				output.append(el.toString());
				output.append("\n");
		    }
			return output.toString();
		}
		
		/**
		 * Builds an error report with source, message, stack trace and cause message, and returns
		 * the server's success flag. Any failure, including a null ex, which throws
		 * NullPointerException at getStackTrace, ends in false.
		 */
		public static boolean LogErrorNonAsync(Exception ex)
		{
			try
			{				
				JSONObject jsonObject = new JSONObject();
				
				String stackTrace = "";
				// getStackTrace returns an array that may be empty; stackTraceToString then gives
				// an empty string.
				if(ex.getStackTrace() != null)
					stackTrace = stackTraceToString(ex);
				
				jsonObject.put("source", "Android");
				
				String msg = ex.getMessage();
				// Many exceptions carry no message, so an empty string is sent instead of leaving
				// the value null.
				if(msg == null)
					msg = "";
				jsonObject.put("msg", msg);
				jsonObject.put("stackTrace", stackTrace);
				Throwable cause = ex.getCause();
				// Only the direct cause's message is sent, not its trace or any deeper causes.
				jsonObject.put("cause", cause != null ? cause.getMessage() : "");
				
				// Goes through postData, so the report carries the stored Auth-Token and replaces
				// it from the reply just as ordinary calls do.
				JSONObject data = WebServiceHandler.postData("UserMethods.aspx/LogError", jsonObject.toString());
				
				return data.getBoolean("success");
			} 
			catch(Exception e)
			{
				return false;
			}
		}

	/**
	 * Shared transport for the JSON endpoints. It POSTs jsonData to BaseServerPath plus aspxUrl
	 * with the auth, version and language headers, replaces the stored auth token with the reply's
	 * Auth-Token header, and returns the object parsed from the reply's "d" string. Network, HTTP
	 * status and parse failures are thrown to the caller.
	 */
	private static JSONObject postData(String aspxUrl, String jsonData) throws IOException, JSONException {

		// Example: aspxUrl "UserMethods.aspx/GetLeadCount" is appended to the base as it is. A
		// string that is not a valid URL throws MalformedURLException, which is an IOException.
		URL url = new URL(BaseServerPath + aspxUrl);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setDoInput(true);
		// Output must be enabled before getOutputStream is called, or that call fails.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");

		// The token set on an earlier reply is what authenticates this request, so calls depend on
		// the order in which replies arrive.
		conn.setRequestProperty("Auth-Token", TelreDor.getCurrentAuthToken());
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("app-version", TelreDor.getAppVersionName());
        // Sent on every JSON call; the profile upload does not send this header.
        conn.setRequestProperty("Language-Code", TelreDor.getDeviceLanguage());

		// Opening the output stream starts the request with the headers set above, so every header
		// has to be set before this line.
		OutputStream output = conn.getOutputStream();

		// UTF-8 bytes match the application/json content type; the stream is closed before the
		// reply is read.
		output.write(jsonData.getBytes("UTF-8"));
		output.close();
		// The return value is ignored; the call makes the request finish. getInputStream on the
		// next line throws IOException for error statuses, which is how HTTP failures reach
		// callers.
		conn.getResponseCode();
		InputStream is = conn.getInputStream();
		
		//Check for custom header
		Boolean newAuthenticated = false;
		String newAuthToken = null;
		String newLoggedInValue = null;
		// The header is read again when present; when absent, newAuthToken stays null.
		if (conn.getHeaderField("Auth-Token") != null)
			newAuthToken = conn.getHeaderField("Auth-Token");
		
		if (conn.getHeaderField("plannet_mobile_logged_in") != null)
		{
			// Boolean.valueOf gives true only for "true" in any letter case; any other non-empty
			// text gives false.
			newLoggedInValue = conn.getHeaderField("plannet_mobile_logged_in");
			if((newLoggedInValue == null) || newLoggedInValue.isEmpty())
				newAuthenticated = false;
			else
				newAuthenticated = Boolean.valueOf(newLoggedInValue);
		}
		
		// Runs on every reply and on the worker thread: the stored token becomes the reply's
		// Auth-Token header, or null when the reply has none.
		TelreDor.setAuthToken(newAuthToken);

		// With no charset argument, InputStreamReader decodes with the platform default.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		String line;
		line = "";
		String response = "";

		// Line breaks are dropped as lines are joined. JSON parsing tolerates this, since breaks
		// between tokens are only whitespace.
		while ((line = rd.readLine()) != null) 
		{
			response += line;
		}

		// The body is an envelope object whose "d" member holds the real reply as a JSON string,
		// so parsing happens twice. Example: {"d":"{\"success\":true}"} yields an object with
		// success true. A missing "d" throws JSONException.
		JSONObject jObject = new JSONObject(response);
		
		String d = jObject.getString("d");
		
		// The result is always a new object, so callers never receive null from this method.
		JSONObject jsonObject = new JSONObject(d);
		return jsonObject;
	}

	/**
	 * Reads a stream to one string, dropping line breaks the same way postData's loop does; the
	 * stream is left open.
	 */
	private static String inputStreamToString(InputStream in) throws IOException {
		StringBuilder out = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			out.append(line);
		}
		return out.toString();
		
	}

	/**
	 * Wraps UploadProfileImageNonAsync. The bitmap and listener both go through execute, and the
	 * new image URL, or null, goes to the listener.
	 */
	public static void UploadProfileImage(final Bitmap bitmap, final UploadImageListener listener, final ErrorListener errorListener)
	{
		new AsyncTask<Object, Void, Object[]>() 
		{
			// A field of the anonymous task, set in doInBackground from params[1] and read in
			// onPostExecute; it hides the enclosing method's listener parameter. AsyncTask makes
			// values set in doInBackground visible to onPostExecute.
			public UploadImageListener listener = null;
		
			protected Object[] doInBackground(Object... params) 
			{
	            Bitmap bitmap = (Bitmap)params[0];
	            // Assigned on the worker thread before the upload runs, so the listener is set
	            // whichever way the upload ends.
	            listener = (UploadImageListener)params[1];
	            Object[] objArray = new Object[2];
	            
	            try
				{
	            	// The result may be null when the server replies with success false, and that
	            	// is still treated as success below.
	            	String newUrl = WebServiceHandler.UploadProfileImageNonAsync(bitmap);
					objArray[1] = newUrl;
				}
				catch(Exception ex) { objArray[0] = ex; }
	            
	            return objArray;
	        }

	        protected void onPostExecute(Object[] objArray)
	        {   
	        	if(objArray[0] != null)
	        	{
	        		Exception ex = (Exception)objArray[0]; 
	        		WebServiceHandler.LogError(ex);
	        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
	        		errorListener.onError(ex, exceptionType);
	        	}
	        	else
	        		listener.onCompleted((String)objArray[1]);
	        }
	    }.execute(bitmap, listener);	   
	}
	
	/**
	 * Uploads the bitmap as a JPEG in one multipart/form-data part named image1 to
	 * ProfileImageUpload.ashx, and returns the URL from the reply, or null when success is false.
	 * The request and response handling mirror postData, except that the reply is plain JSON
	 * without the "d" envelope.
	 */
	public static String UploadProfileImageNonAsync(Bitmap bmp) throws IOException, JSONException
	{
		String newUrl = null;
		
		// A random UUID name gives each upload a distinct file name; it is sent both in the part
		// header and in the image1 request header.
		String imageFilename = UUID.randomUUID().toString() 
				+ ".jpg";
		
		try
		{
		// open a URL connection to the upload handler
			URL url = new URL(BaseServerPath + "ProfileImageUpload.ashx");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

	        // Allow Inputs & Outputs
	        conn.setDoInput(true);
	        conn.setDoOutput(true);
	        conn.setUseCaches(false);
	        conn.setRequestMethod("POST");
	        
	        conn.setRequestProperty("Auth-Token", TelreDor.getCurrentAuthToken());
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        // The same literal boundary is used in the Content-Type header and in the body's
	        // delimiter lines, so changing one without the other breaks parsing of the body.
	        String boundary = "*****";
	        String crlf = "\r\n";
	        String twoHyphens = "--";
	        String attachmentName = "image1";
	        
	        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	        // Repeats the generated file name as a request header alongside the multipart
	        // filename.
	        conn.setRequestProperty("image1", imageFilename);
	        conn.setRequestProperty("app-version", TelreDor.getAppVersionName());
	  
	        // Getting the output stream opens the connection, so all request headers are set
	        // before this point.
	        DataOutputStream request = new DataOutputStream(conn.getOutputStream());
	   
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	// Encodes at JPEG quality 50 into memory; the whole encoded image is held in baos
        	// before any of it is written.
        	bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		    InputStream fileInputStream = new ByteArrayInputStream(baos.toByteArray());
	   
	        // Part opening: "--" plus boundary, then the disposition and content type lines, then
	        // an empty line before the raw bytes.
	        request.writeBytes(twoHyphens + boundary + crlf);
	        request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + imageFilename + "\"" + crlf);
	        request.writeBytes("Content-Type: image/jpeg" + crlf);
	        request.writeBytes(crlf);
	   
	        // create a buffer of maximum size
	        int bytesAvailable = fileInputStream.available(); 
	        // Copies in chunks of at most 1 MiB. Example: 2621440 bytes go out as 1048576, 1048576
	        // and 524288, after which available gives 0, read of length 0 returns 0 and the loop
	        // ends.
	        int maxBufferSize = 1024 * 1024;
	        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
	        byte[] buffer = new byte[bufferSize];
	        // read file and write it into form...
	        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
	   
	        // The loop ends when read returns 0 or -1; with an empty image the first read already
	        // returns 0 and no bytes are written.
	        while (bytesRead > 0)
	        {
	          request.write(buffer, 0, bufferSize);
	          bytesAvailable = fileInputStream.available();
	          bufferSize = Math.min(bytesAvailable, maxBufferSize);
	          bytesRead = fileInputStream.read(buffer, 0, bufferSize);  
	           
	        }
	          
	        // send multipart form data necesssary after file data...
	        request.writeBytes(crlf);
	        // The closing delimiter has two trailing hyphens: "--*****--" followed by CRLF.
	        request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
	   
		    // Forces the request to finish; the status is not inspected.
		    conn.getResponseCode();
		    
		    String jsonString = "";
			// Error statuses throw IOException here, before any reply parsing.
			InputStream is = conn.getInputStream();
	        
			//Check for custom header
			Boolean newAuthenticated = false;
			String newAuthToken = null;
			String newLoggedInValue = null;
			// Same token handling as postData: the stored token is replaced by the reply's header,
			// or by null when the header is absent.
			if (conn.getHeaderField("Auth-Token") != null)
				newAuthToken = conn.getHeaderField("Auth-Token");
			
			if (conn.getHeaderField("plannet_mobile_logged_in") != null)
			{
				newLoggedInValue = conn.getHeaderField("plannet_mobile_logged_in");
				if((newLoggedInValue == null) || newLoggedInValue.isEmpty())
					newAuthenticated = false;
				else
					newAuthenticated = Boolean.valueOf(newLoggedInValue);
			}
			
			// Runs even though the upload reply has not been parsed yet, so the token changes
			// before success is known.
			TelreDor.setAuthToken(newAuthToken);
			
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
	
			String line;
			line = "";
	
			while ((line = rd.readLine()) != null) 
			{
				jsonString += line;
			}
			
	        
	        // The streams are closed only after the reply has been read.
	        baos.flush();
	        baos.close();
	      request.flush();
		      
		      request.close();
			
			//Parse response
			JSONObject jsonObject = new JSONObject(jsonString);	
			
			// Read straight from the top-level object; getBoolean throws JSONException when
			// success is missing.
			Boolean success = jsonObject.getBoolean("success");
			
			// A false success leaves newUrl null, and the wrapper passes that null to the listener
			// as a normal completion.
			if(success)
				newUrl = jsonObject.getString("url");
		}
		catch (IOException ioe)
		{
			// All three handlers rethrow unchanged, so failures reach the wrapper's catch exactly
			// as if no handler were here.
			throw ioe;
		}
		catch (NetworkOnMainThreadException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw ex;
		}
		
		// Reached only when no exception was thrown.
		return newUrl;
	}
	
	public static void GetTraining(final GetTrainingListener listener, final ErrorListener errorListener)
	{
		new AsyncTask<Object, Void, Object[]>() 
		{
			protected Object[] doInBackground(Object... params) 
			{
	            // Three slots: 0 for an exception, 1 for categories and 2 for items, matching the
	            // two-argument onCompleted.
	            Object[] objArray = new Object[3];
	            
	            try
				{
	            	Object[] objArrayResult = new Object[2];
	            	// When GetTrainingNonAsync returns null on a false success, indexing it below
	            	// throws NullPointerException, and that case is reported as an Exception-type
	            	// error.
	            	objArrayResult = WebServiceHandler.GetTrainingNonAsync();
	            									
	            	// Categories come first and items second, the order GetTrainingNonAsync builds
	            	// them in.
	            	objArray[1] = objArrayResult[0];
	            	objArray[2] = objArrayResult[1];
				}
				catch(Exception ex) { objArray[0] = ex; }
	            
	            return objArray;
	        }
	
	        protected void onPostExecute(Object[] objArray)
	        {   
	        	if(objArray[0] != null)
	        	{
	        		Exception ex = (Exception)objArray[0]; 
	        		ExceptionTypes exceptionType = WebServiceHandler.GetExceptionType(ex);
	        		WebServiceHandler.LogError(ex);
	        		errorListener.onError(ex, exceptionType);
	        	}
	        	else
	        		listener.onCompleted((TrainingCategoryCollection)objArray[1], (TrainingItemCollection)objArray[2]);
	        }
	    }.execute();	   
	}
	
	/**
	 * Loads training categories and items from one reply and returns them as a two-element array,
	 * categories first. Returns null when success is false.
	 */
	public static Object[] GetTrainingNonAsync() throws IOException, JSONException
	{		
		JSONObject obj = new JSONObject();
		
		JSONObject data = WebServiceHandler.postData("ContentMethods.aspx/GetTraining", obj.toString());

		if(!data.getBoolean("success"))
			return null;
					
		// Both categories and items are required; a missing array throws JSONException and
		// discards the whole result.
		JSONArray jsonArray = data.getJSONArray("categories");
		TrainingCategoryCollection trainingCategories = new TrainingCategoryCollection();
		
		trainingCategories.Load(jsonArray);
		
		jsonArray = data.getJSONArray("items");
		TrainingItemCollection trainingItems = new TrainingItemCollection();
		
		trainingItems.Load(jsonArray);
		
		Object[] objArray = new Object[2];
		objArray[0] = trainingCategories;
		objArray[1] = trainingItems;
		
		return objArray;
	}
	
	//Log Analytic
	public static void LogAnalytic(final String logTypeCode, final Map<String, String> attributes)
	{
		// Fire and forget like LogError: no onPostExecute, and the Boolean result is discarded.
		new AsyncTask<Object, Void, Boolean>() 
	    {
	        protected Boolean doInBackground(Object... params) 
	        {
	            // Unchecked cast; the map passed to execute must have String keys and values.
	            return WebServiceHandler.LogAnalyticNonAsync((String)params[0], (Map<String, String>)params[1]);
	        }
	    }.execute(logTypeCode, attributes);	   
	}
	
	/**
	 * Sends an analytics event with its type code and attribute map, and returns the server's
	 * success flag. Any failure is swallowed and ends in false, so analytics never affect the
	 * caller.
	 */
	public static boolean LogAnalyticNonAsync(String logTypeCode, Map<String, String> attributes)
	{
		try
		{				
			JSONObject jsonObject = new JSONObject();
			
			jsonObject = new JSONObject();
			jsonObject.put("logTypeCode", logTypeCode);
			// The attribute map becomes a nested JSON object rather than a string.
			jsonObject.put("attributes", new JSONObject(attributes));
			
			JSONObject data = WebServiceHandler.postData("UserMethods.aspx/LogAnalytic", jsonObject.toString());
			
			return data.getBoolean("success");
		} 
		catch(Exception e)
		{
			return false;
		}
	}
}
