/*
 * Builds request URLs for a remote service and runs each one through a WebService worker,
 * returning the worker's output as a string, or null when there is none. Every request method
 * appends its arguments as query parameters to strMainUrl, which is read from
 * LoginActivity.SERVER_URL when the object is built. It then calls start() on the worker, waits
 * with join, and reads the worker's output field after the wait. Most waits are capped at 30
 * seconds and login at 8, while the timeline and login-parameter calls wait with no limit.
 * checkConnection stands apart: it asks Android's ConnectivityManager whether the active network
 * is Wi-Fi or mobile.
 */
package com.prirovik.studentconnect.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirovik.studentconnect.LoginActivity;

import java.net.URLEncoder;

/**
 * The fields are written only in the constructor, and each request method creates its own
 * WebService, so no per-call state is kept between calls.
 */
public class Util {

	/**
	 * The main URL with every "webresources/" segment removed, because String.replace swaps all
	 * occurrences. A base ending in "webresources/" becomes the same base without that trailing
	 * segment.
	 */
	private String strServletUrl = "";
	private boolean	isDemoVersion = false;
	private String strMainUrl;
	
	public Util(){
		
		// SERVER_URL is read once here, so a later change to it does not reach an existing Util.
		// If it is still null at this point, the replace call below throws NullPointerException.
		strMainUrl = LoginActivity.SERVER_URL;
		
		strServletUrl = strMainUrl.replace("webresources/", "");
			
	}
	
	public String authenticateUserVersion2(String strLoginParm,
			String strUserParms, String	strPwdParms){
		
		try{
			// Login and user name are URL-encoded so that spaces or '&' cannot split the query.
			// For example, "a b&c" is sent as "a+b%3Dc"-style escaped text rather than as a new
			// parameter.
			WebService w2=new WebService(strMainUrl+"users/authenticateUserV1" + "?login="
					+ URLEncoder.encode(strLoginParm,"UTF-8") + "&usrName=" + URLEncoder.encode(strUserParms,"UTF-8"));
			// The password does not go into the URL. It is encoded and handed to the worker
			// through its body field, which must be set before start().
			w2.body = "pwd=" + URLEncoder.encode(strPwdParms,"UTF-8");
			w2.start();
			try {
				// Waits at most 8 seconds. If the worker has not set output by then, the method
				// returns null even if a reply arrives later.
				w2.join(8000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			

			// A null output covers both a timeout and a worker that produced nothing, and callers
			// cannot tell these apart.
			if (null == w2.output) {
				return null;
			} else {

				return w2.output.toString();
			}
			
		}catch(Exception e){
			// Reached for UnsupportedEncodingException from URLEncoder and also for a
			// NullPointerException when any of the three arguments is null, because encode rejects
			// null. Either way the caller sees null.
			e.printStackTrace();
			return null;
		}
		
	}
	
	/*----------------------------------------------------------------------------------------------
	set Android analytics reg ID.
	----------------------------------------------------------------------------------------------*/
	public String setAndroidAnalyticsRegId(int intUsrId,String strAndroidId,int org,int ins){
		
		// There is no try block here, so an exception from building or starting the worker
		// propagates to the caller instead of becoming null. strAndroidId is appended without
		// encoding.
		String sURL = strMainUrl+"users/setAndroidAnalyticsRegIdV1?";
		sURL+= "usr=" + intUsrId;
		sURL+= "&androidId=" + strAndroidId;
		sURL+= "&org=" + org;
		sURL+= "&ins=" + ins;
		
		WebService w2=new WebService(sURL);
		w2.start();
		try {
			// Join waits up to 30 seconds. An interrupt ends the wait early, and output is then
			// checked in whatever state it has.
			w2.join(30000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}			
	
		if (null == w2.output) {
			return null;
		} else {
	
			return w2.output.toString();
		}

	}
	
	/*----------------------------------------------------------------------------------------------
	* Get MCQ exams
	*/
	public String getMCQExams(String orgId, String insId, String dscId, String ayrYear,
			String stdId, String stuId){
		try{
			// Values are appended as given, and a null String becomes the text "null". For
			// example, orgId "1" and insId "2" produce "...getMCQExams?orgId=1&insId=2&dscId=..."
			// and so on in the fixed order below.
			String sURL = strMainUrl+"onlineExam/getMCQExams?";
			sURL+= "orgId="+ orgId;
			sURL+= "&insId="+ insId;
			sURL+= "&dscId=" + dscId;
			sURL+= "&ayrYear=" + ayrYear;
			sURL+= "&stdId=" + stdId;
			sURL+= "&stuId=" + stuId;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				// The catch below cannot see a timeout. A worker still running after 30 seconds
				// simply leaves output null.
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/*----------------------------------------------------------------------------------------------
	 * Get online exam details
	 */
	public String getOnlineExamsV2(String orgId, String insId, String dscId, String ayrYear,
			String stdId, String stuId){
		try{
			String sURL = strMainUrl+"onlineExam/getOnlineExamsV2?";
			sURL+= "orgId="+ orgId;
			sURL+= "&insId="+ insId;
			sURL+= "&dscId=" + dscId;
			sURL+= "&ayrYear=" + ayrYear;
			sURL+= "&stdId=" + stdId;
			sURL+= "&stuId=" + stuId;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Differs from getOnlineExamsV2 only in its endpoint and in its last key, exmNature instead of
	 * stuId.
	 */
	public String getOnlineExams(String orgId, String insId, String dscId, String ayrYear,
			String stdId, String exmNature){
		try{
			String sURL = strMainUrl+"onlineExam/getOnlineExams?";
			sURL+= "orgId="+ orgId;
			sURL+= "&insId="+ insId;
			sURL+= "&dscId=" + dscId;
			sURL+= "&ayrYear=" + ayrYear;
			sURL+= "&stdId=" + stdId;
			sURL+= "&exmNature=" + exmNature;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
	/*----------------------------------------------------------------------------------------------
	* Save uploaded exam papers
	*/
		public String saveUploadedExamPapers(String orgId, String insId, String dscId, String ayrYear,
				String stdId, String stuId, String subId, String exmId, String stuComment, String csLinks, String lvlExamYn){
			try{
				String sURL = strMainUrl+"onlineExam/saveUploadedExamPapers?";
				sURL+= "orgId="+ orgId;
				sURL+= "&insId="+ insId;
				sURL+= "&dscId=" + dscId;
				sURL+= "&ayrYear=" + ayrYear;
				sURL+= "&stdId=" + stdId;
				sURL+= "&stuId=" + stuId;
				sURL+= "&subId=" + subId;
				sURL+= "&exmId=" + exmId;
				// Only the free-text comment and the links are encoded, since they may contain
				// '&', '=' or spaces. A null comment or null links throws inside encode, is caught
				// below, and the method returns null, so callers must pass "" when there is
				// nothing to send.
				sURL+= "&stuComment=" + URLEncoder.encode(stuComment,"UTF-8");
				sURL+= "&csLinks=" + URLEncoder.encode(csLinks,"UTF-8");
				sURL+= "&lvlExamYn=" + lvlExamYn;
				
				WebService w=new WebService(sURL);
				w.start();
				
				try {
					w.join(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			
				if (null == w.output) {
					return null;
				} else {
			
					return w.output.toString();
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
	
	/*----------------------------------------------------------------------------------------------
	* Get MCQs along with it's answeres
	*/
	public String getMCQsWithAnswers(String orgId, String insId, String dscId, String stuId, String ayrYear,
			String stdId, String subId, String exmId, String lvlExamYn){
		try{
			String sURL = strMainUrl+"onlineExam/getMCQsWithAnswers?";
			sURL+= "orgId="+ orgId;
			sURL+= "&insId="+ insId;
			sURL+= "&dscId=" + dscId;
			sURL+= "&stuId=" + stuId;
			sURL+= "&ayrYear=" + ayrYear;
			sURL+= "&stdId=" + stdId;
			sURL+= "&subId=" + subId;
			sURL+= "&exmId=" + exmId;
			sURL+= "&lvlExamYn=" + lvlExamYn;

			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/*----------------------------------------------------------------------------------------------
	* Save MCQs answers
	*/
		public String saveMCQsAnswers(String orgId, String insId, String dscId, String stdId, String qphId,
				String stuId, String subId, String qprId, String examTime,String quesAnsArray,String ayrYear,
				String exmId,String divId,String lvlExamYn,String startTime,String endTime,String score){
			try{
				String sURL = strMainUrl+"onlineExam/saveMCQsAnswers?";
				sURL+= "orgId="+ orgId;
				sURL+= "&insId="+ insId;
				sURL+= "&dscId=" + dscId;
				sURL+= "&stdId=" + stdId;
				sURL+= "&qphId=" + qphId;
				sURL+= "&stuId=" + stuId;
				sURL+= "&subId=" + subId;
				sURL+= "&qprId=" + qprId;
				sURL+= "&examTime=" + examTime;
				sURL+= "&ayrYear=" + ayrYear;
				sURL+= "&exmId=" + exmId;
				sURL+= "&divId=" + divId;
				sURL+= "&lvlExamYn=" + lvlExamYn;
				// quesAnsArray, startTime and endTime are encoded because they may hold
				// separators. A time such as "10:30" is sent as "10%3A30", while score and the ids
				// go out raw.
				sURL+= "&quesAnsArray=" + URLEncoder.encode(quesAnsArray,"UTF-8");
				sURL+= "&startTime=" + URLEncoder.encode(startTime,"UTF-8");
				sURL+= "&endTime=" + URLEncoder.encode(endTime,"UTF-8");
				sURL+= "&score=" + score;
				
				WebService w=new WebService(sURL);
				w.start();
				
				try {
					w.join(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			
				if (null == w.output) {
					return null;
				} else {
			
					return w.output.toString();
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
	
//Get user data details 	
/*-----------------------------------------------------------------------------------------------*/						
		public String getMyInfo(int usrId,int ayrYear){
			try{
				String sURL = strMainUrl+"users/getUserInfoV1?";
				// The int arguments need no encoding. usrId 5 and ayrYear 3 give
				// "...users/getUserInfoV1?usrId=5&ayrYear=3".
				sURL+= "usrId=" + usrId;
				sURL+= "&ayrYear=" + ayrYear;
				
				WebService w=new WebService(sURL);
				w.start();
				
				try {
					w.join(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			
				if (null == w.output) {
					return null;
				} else {
			
					return w.output.toString();
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		
		
		/*----------------------------------------------------------------------------------------------
		* Get bucket name by pasing org id and ins id as parameters
		*/
		public String getBucketName(String orgId, String insId){
			try{
				// orgId and insId are appended raw, so their text must already be safe to place in
				// a query string.
				String sURL = strMainUrl+"institute/getBucketName?";
				sURL+= "orgId=" + orgId;
				sURL+= "&insId=" + insId;
				
				WebService w=new WebService(sURL);
				w.start();
				
				try {
					w.join(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			
				if (null == w.output) {
					return null;
				} else {
			
					return w.output.toString();
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
		
		
/*Get AWS S3 credentials
*------------------------------------------------------------------------------------------------*/		
		public String getAwsS3Credentials(){
			try{
				// Takes no parameters, so the URL ends with a bare "?" and nothing follows it.
				String sURL = strMainUrl+"institute/getAwsS3Credentials?";
				
				WebService w=new WebService(sURL);
				w.start();
				
				try {
					w.join(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
			
				if (null == w.output) {
					return null;
				} else {
			
					return w.output.toString();
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}

		/*----------------------------------------------------------------------------------------------
		* get exam question paper binary
		*/
			public String getExamQuestionPaperBinary(String orgId, String insId, String dscId, String ayrYear,
					String stdId, String subId, String exmId, String lvlExamYn){
				try{
					String sURL = strMainUrl+"onlineExam/getExamQuestionPaperBinary?";
					sURL+= "orgId="+ orgId;
					sURL+= "&insId="+ insId;
					sURL+= "&dscId=" + dscId;
					sURL+= "&ayrYear=" + ayrYear;
					sURL+= "&stdId=" + stdId;
					sURL+= "&subId=" + subId;
					sURL+= "&exmId=" + exmId;
					// Query keys follow the argument order except for lvlExamYn, which is appended
					// last here as it is in the signature.
					sURL+= "&lvlExamYn=" + lvlExamYn;
					
					WebService w=new WebService(sURL);
					w.start();
					
					try {
						w.join(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}			
				
					if (null == w.output) {
						return null;
					} else {
				
						return w.output.toString();
					}
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}
			}
			
			/*----------------------------------------------------------------------------------------------
			* get uploaded answer sheets
			*/
				public String getUploadedAnswerSheetsForExam(String orgId, String insId, String dscId, String ayrYear,
						String stdId, String subId, String exmId, String stuId, String lvlExamYn){
					try{
						String sURL = strMainUrl+"onlineExam/getUploadedAnswerSheetsForExam?";
						sURL+= "orgId="+ orgId;
						sURL+= "&insId="+ insId;
						sURL+= "&dscId=" + dscId;
						sURL+= "&ayrYear=" + ayrYear;
						sURL+= "&stdId=" + stdId;
						sURL+= "&subId=" + subId;
						sURL+= "&exmId=" + exmId;
						sURL+= "&stuId=" + stuId;
						// stuId is sent after exmId here, while the signature lists it after exmId
						// as well, so the query and parameter order match.
						sURL+= "&lvlExamYn=" + lvlExamYn;
						
						WebService w=new WebService(sURL);
						w.start();
						
						try {
							w.join(30000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}			
					
						if (null == w.output) {
							return null;
						} else {
					
							return w.output.toString();
						}
					}catch(Exception e){
						e.printStackTrace();
						return null;
					}
				}
	
	//Homework./
				/*----------------------------------------------------------------------------------------------
				* Get homework details
				*/
					public String getHomeworkV1(String org, String ins, String dsc, String ayr,
							String std, String div, String role,String stu){
						try{
							String sURL = strMainUrl+"homework/getHomeworkV1?";
							// The homework and lecture calls use short keys such as org, ins and
							// dsc rather than the orgId style of the exam calls. Keys are sent
							// exactly as written, so renaming one changes the request.
							sURL+= "org=" + org;
							sURL+= "&ins=" + ins;
							sURL+= "&dsc=" + dsc;
							sURL+= "&ayr=" + ayr;
							sURL+= "&std=" + std;
							sURL+= "&div=" + div; 
							sURL+= "&role=" + role;
							sURL+= "&stu=" + stu;
							
							WebService w=new WebService(sURL);
							w.start();
							
							try {
								w.join(30000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}			
						
							if (null == w.output) {
								return null;
							} else {
						
								return w.output.toString();
							}
						}catch(Exception e){
							e.printStackTrace();
							return null;
						}
					}
				
					public String saveUploadedHomeworkPapers(String orgId, String insId, String dscId, String ayrYear,
							String stdId,String divId, String stuId, String hwkId, String stuComment, String csLinks){
						try{
							String sURL = strMainUrl+"homework/saveUploadedHomeworkPapers?";
							sURL+= "orgId="+ orgId;
							sURL+= "&insId="+ insId;
							sURL+= "&dscId=" + dscId;
							sURL+= "&stdId=" + stdId;
							sURL+= "&ayrYear=" + ayrYear;
							sURL+= "&stuId=" + stuId;
							sURL+= "&divId=" + divId;
							sURL+= "&hwkId=" + hwkId;
							// As with exam uploads, only the comment and links are encoded. A null
							// value in either makes the method return null through the catch.
							sURL+= "&stuComment=" + URLEncoder.encode(stuComment,"UTF-8");
							sURL+= "&csLinks=" + URLEncoder.encode(csLinks,"UTF-8");
							
							WebService w=new WebService(sURL);
							w.start();
							
							try {
								w.join(30000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}			
						
							if (null == w.output) {
								return null;
							} else {
						
								return w.output.toString();
							}
						}catch(Exception e){
							e.printStackTrace();
							return null;
						}
					}
					
					/**
					 * Takes ayrYear, stdId, divId in that order, but
					 * getEvaluatedAnswerSheetsForHomework takes stdId, divId, ayrYear. Both are
					 * all-String, so callers must match each signature by position.
					 */
					public String getUploadedAnswerSheetsForHomework(String orgId, String insId, String dscId, String ayrYear,
							String stdId, String divId, String stuId, String hwkId){
						try{
							String sURL = strMainUrl+"homework/getUploadedAnswerSheetsForHomework?";
							sURL+= "orgId="+ orgId;
							sURL+= "&insId="+ insId;
							sURL+= "&dscId=" + dscId;
							sURL+= "&stdId=" + stdId;
							sURL+= "&ayrYear=" + ayrYear;
							sURL+= "&stuId=" + stuId;
							sURL+= "&divId=" + divId;
							sURL+= "&hwkId=" + hwkId;
							
							WebService w=new WebService(sURL);
							w.start();
							
							try {
								w.join(30000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}			
						
							if (null == w.output) {
								return null;
							} else {
						
								return w.output.toString();
							}
						}catch(Exception e){
							e.printStackTrace();
							return null;
						}
					}
				
					
//lecture
/*-----------------------------------------------------------------------------------------------
* Get Live lectures for student
*/
	public String getLiveLecturesStudent(String org, String ins, String dsc, String std, String div, String date){
		try{
			String sURL = strMainUrl+"lecture/getLiveLecturesStudent?";
			sURL+= "org=" + org;
			sURL+= "&ins=" + ins;
			sURL+= "&dsc=" + dsc;
			sURL+= "&std=" + std;
			sURL+= "&div=" + div;
			// date is appended unencoded, so it must already be in a form that contains no '&',
			// '=' or spaces.
			sURL+= "&date=" + date;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	
/*-----------------------------------------------------------------------------------------------
* Get E-learning Contents By Standard
*/
	public String getElearningContentsByStd(String org, String ins, String dsc, String ayr, String std, String sub){
		try{
			// Calls the V1 endpoint even though the method name has no version suffix.
			String sURL = strMainUrl+"elearningContentsWs/getElearningContentsByStdV1?";
			sURL+= "org=" + org;
			sURL+= "&ins=" + ins;
			sURL+= "&dsc=" + dsc;
			sURL+= "&ayr=" + ayr;
			sURL+= "&std=" + std;
			sURL+= "&sub=" + sub;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
//Subject
/*-----------------------------------------------------------------------------------------------*/
	//Get Academic Standard and Subject for Student
	public String getAcademicStdSubForStu(String org, String ins, String dsc, String ayr, String std,String stu){
		try{
			// Same six-value shape as getAcademicStdSubLinks, but the last key is stu (student)
			// instead of sub.
			String sURL = strMainUrl+"subject/getAcademicStdSubForStu?";
			sURL+= "org=" + org;
			sURL+= "&ins=" + ins;
			sURL+= "&dsc=" + dsc;
			sURL+= "&ayr=" + ayr;
			sURL+= "&std=" + std;
			sURL+= "&stu=" + stu;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}//function ends over here
	
	//Get Academic Standard subject links
	public String getAcademicStdSubLinks(String org, String ins, String dsc, String ayr, String std, String sub){
		try{
			String sURL = strMainUrl+"subject/getAcademicStdSubLinks?";
			sURL+= "org=" + org;
			sURL+= "&ins=" + ins;
			sURL+= "&dsc=" + dsc;
			sURL+= "&ayr=" + ayr;
			sURL+= "&std=" + std;
			sURL+= "&sub=" + sub;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();                          
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}//function ends over here
	
	/*----------------------------------------------------------------------------------------------
	* Save Lecture Attendance
	*/
		public String saveLectureAttd(String orgId, String insId, String dscId, String divId,
				String stdId, String stuId, String ayrYear, String date, String prdId,String stfId,
				String subId, String tepPrdIndex,String startTime,String endTime,String isStudent,String joinDateTime){

			// Every attendance record sent from this method is tagged with source "S". Callers
			// have no way to choose another value.
			String source = "S";

			try{
				String sURL = strMainUrl+"lecture/saveLectureAttd?";
				sURL+= "orgId="+ orgId;
				sURL+= "&insId="+ insId;
				sURL+= "&dscId=" + dscId;
				sURL+= "&divId=" + divId;
				sURL+= "&stdId=" + stdId;
				sURL+= "&stuId=" + stuId;
				sURL+= "&ayrYear=" + ayrYear;
				sURL+= "&date=" + date;
				sURL+= "&prdId=" + prdId;
				sURL+= "&stfId=" + stfId;
				sURL+= "&subId=" + subId;
				sURL+= "&tepPrdIndex=" + tepPrdIndex;
				sURL+= "&startTime=" + startTime;
				sURL+= "&endTime=" + endTime;
				sURL+= "&isStudent=" + isStudent;
				// Only joinDateTime is encoded, so a value containing a space or colon stays
				// intact. startTime, endTime and date are appended raw.
				sURL+= "&joinDateTime=" + URLEncoder.encode(joinDateTime,"UTF-8");
				sURL+= "&source=" + source;

				WebService w=new WebService(sURL);
				w.start();

				try {
					w.join(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			

				if (null == w.output) {
					return null;
				} else {

					return w.output.toString();
				}
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
	
//Functions to check wifi/3g availability
	public boolean checkConnection(Context context) {
        boolean status = false;
        
    	try{
        	// getSystemService can return null, which is why the result is checked before use. Any
        	// exception, including a null context, is caught below and leaves status false.
        	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	if (cm != null)
            {
                // getActiveNetworkInfo returns null when no network is active, which leaves the
                // result false.
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if(networkInfo != null)
                {
                    // Only the network type is tested and isConnected is not called. A Wi-Fi or
                    // mobile network counts as true, while any other type, such as Ethernet,
                    // leaves false.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        System.out.println(networkInfo.getTypeName());
                        status = true;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        System.out.println(networkInfo.getTypeName());
                        status = true;
                    }
                }
            }
    	}catch(Exception e){
    		System.out.println("Exception at network connection....."+e);
    	}
        
        return status;  
    }
	
	
	/**
	 * There is no try block here, and a null usrId is sent as the text "null".
	 */
	public String getLatestParamsVersion2(Integer usrId){
		String sURL = strMainUrl + "users/setLatestLoginParameterVersion2?";
		
		sURL += "usrId=" + usrId;
		
		WebService w = new WebService(sURL);
		w.start();
		
		try {
			// Join with no argument blocks the calling thread until the worker finishes, however
			// long that takes.
			w.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (null == w.output) {
			return null;
		}
		else{
			return w.output.toString();
		}

	}
	
	//Get StudentStaff timeline details
	public String getTimelineData(Integer org,Integer ins,String stuStfSe,Integer stuId,String tilReadYn){
		
		String sURL = strMainUrl+"timeline/getTimelineDetails?";
		sURL+= "org=" + org;
		sURL+= "&ins=" + ins;
		sURL+= "&stuStfSe=" + stuStfSe;
		sURL+= "&stuId=" + stuId;
		// tilReadYn is passed through unchanged. A null Integer for org, ins or stuId becomes the
		// text "null" in the query.
		sURL+= "&tilReadYn=" + tilReadYn;
		
		WebService w=new WebService(sURL);
		w.start();
		
		try {
			// There is no time limit, unlike the 30-second exam and homework calls, so a stalled
			// worker stalls this caller too.
			w.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}			

		if (null == w.output) {
			return null;
		} else {

			return w.output.toString();
		}
	}
	
	//Save read flag as system handled..
	//Student details
	public String saveSystemHandledReadFlag(Integer org,Integer ins,Integer yearMonthId,String stuStfSe,Integer stuId
			,Integer tilId){
		// The try covers only building and starting the request. The unbounded join inside it
		// still blocks until the worker ends.
		try{
			
			String sURL = strMainUrl+"timeline/saveSystemHandledReadFlag?";
			sURL+= "org=" + org;
			sURL+= "&ins=" + ins;
			sURL+= "&yearMonthId=" + yearMonthId;
			sURL+= "&stuStfSe=" + stuStfSe;
			sURL+= "&stuId=" + stuId;
			sURL+= "&tilId=" + tilId;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}		
			
			if (null == w.output) {
				return null;
			} else {

				return w.output.toString();
			}	
			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	/* Mark as read functionality
	* --------------------------------------------------------------------------------------------
	*/
			
		public String saveTimelineMarkAsRead(Integer org,Integer ins,Integer yearMonthId,String stuStfSe,Integer stuId
				,Integer stuIdLogin,Integer tilId,String tilReadYn){
			try{
				
				// Posts to saveTimelineDetails, not to a mark-as-read endpoint. It sends both
				// stuId and stuIdLogin, so callers must supply both.
				String sURL = strMainUrl+"timeline/saveTimelineDetails?";
				sURL+= "org=" + org;
				sURL+= "&ins=" + ins;
				sURL+= "&yearMonthId=" + yearMonthId;
				sURL+= "&stuStfSe=" + stuStfSe;
				sURL+= "&stuId=" + stuId;
				sURL+= "&stuIdLogin=" + stuIdLogin;
				sURL+= "&tilId=" + tilId;
				sURL+= "&tilReadYn=" + tilReadYn;
				
				WebService w=new WebService(sURL);
				w.start();
				
				try {
					// Waits without limit, like the other timeline calls.
					w.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}		
				
				if (null == w.output) {
					return null;
				} else {

					return w.output.toString();
				}	
				
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			
		}
	
	
		
		/*----------------------------------------------------------------------------------------------
		* get answer sheets with marks
		*/
			public String getEvaluatedAnswerSheetsWithMarksForExam(String orgId, String insId, String dscId, String ayrYear,
					String stdId, String subId, String exmId, String stuId, String lvlExamYn,String divId){
				try{
					String sURL = strMainUrl+"onlineExam/getEvaluatedAnswerSheetsWithMarksForExam?";
					sURL+= "orgId="+ orgId;
					sURL+= "&insId="+ insId;
					sURL+= "&dscId=" + dscId;
					sURL+= "&ayrYear=" + ayrYear;
					sURL+= "&stdId=" + stdId;
					sURL+= "&subId=" + subId;
					sURL+= "&exmId=" + exmId;
					sURL+= "&stuId=" + stuId;
					// divId is appended before lvlExamYn even though it is the last argument.
					// Query order does not follow parameter order here.
					sURL+= "&divId=" + divId;
					sURL+= "&lvlExamYn=" + lvlExamYn;
					
					WebService w=new WebService(sURL);
					w.start();
					
					try {
						w.join(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}			
				
					if (null == w.output) {
						return null;
					} else {
				
						return w.output.toString();
					}
				}catch(Exception e){
					e.printStackTrace();
					return null;
				}
			}
	
	/*----------------------------------------------------------------------------------------------
			 * 
			 * Change/set the existing password
			 * 
			 *-----------------------------------------------------------------------------------------------*/
	public String changePwdV2(Integer usrId, String oldPassword, String newPassword, String confirmPassword){
		try{
			
			String sUrl = strMainUrl + "users/changePwdV2?";
			
			// Only the user id travels in the query. The three password fields are built into a
			// separate form-style body.
			sUrl += "usrId=" + usrId;
			String sBody = "old_password=" + URLEncoder.encode(oldPassword,"UTF-8");
			sBody += "&new_password=" + URLEncoder.encode(newPassword,"UTF-8");
			// If confirmPassword is null, the ternary yields a null String, and concatenation
			// writes the literal text "null" into the body. A null old or new password instead
			// throws in encode, and the method returns null.
			sBody += "&confirm_password=" + (confirmPassword == null ? null : URLEncoder.encode(confirmPassword,"UTF-8"));
			
			
			WebService w2=new WebService(sUrl);
			w2.body = sBody;
			w2.start();
			try {
				// A 30-second cap, longer than the 8-second wait used for login.
				w2.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
	
			if (null == w2.output) {
				return null;
			} else {
	
				return w2.output.toString();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	public String forgotPassword(String emailId, String userName, String dscCode){
		try{
			String sURL = strMainUrl  + "users/forgotPassword?";
			// All three values are encoded. The '&' separator is appended after the first two, so
			// "x", "y", "z" produce "emailId=x&userName=y&dscCode=z" with no trailing '&'.
			sURL += "emailId=" + URLEncoder.encode(emailId,"UTF-8") + "&";
			sURL += "userName=" + URLEncoder.encode(userName,"UTF-8") + "&";
			sURL += "dscCode=" + URLEncoder.encode(dscCode,"UTF-8");
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The argument order is stdId, divId, ayrYear, which differs from
	 * getUploadedAnswerSheetsForHomework. The query keys follow this method's own order.
	 */
	public String getEvaluatedAnswerSheetsForHomework(String orgId, String insId,
			               String dscId, String stdId,String divId, String ayrYear, String stuId, String hwkId){
		try{
			String sURL = strMainUrl +"homework/getEvaluatedAnswerSheetsForHomework?";
			sURL += "orgId="+ orgId;
			sURL += "&insId="+ insId;
			sURL += "&dscId=" + dscId;
			sURL += "&stdId=" + stdId;
			sURL += "&divId=" + divId;
			sURL += "&ayrYear=" + ayrYear;
			sURL += "&stuId=" + stuId;
			sURL += "&hwkId=" + hwkId;
	                                             
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
/*-----------------------------------------------------------------------------------------------
* Is user Enabled
*/
	public String isUserEnabled(String usrId){
		try{
			String sURL = strMainUrl+"users/isUserEnabled?";
			// usrId is a String here but an Integer in changePwdV2 and the timeline calls. It is
			// appended as given, with no encoding.
			sURL+= "usrId=" + usrId;
			
			WebService w=new WebService(sURL);
			w.start();
			
			try {
				w.join(30000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		
			// As in every request method, null means that no output was present after the
			// 30-second wait or that the worker never set one.
			if (null == w.output) {
				return null;
			} else {
		
				return w.output.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
