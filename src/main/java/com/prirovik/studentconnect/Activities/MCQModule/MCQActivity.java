/*
 * Runs a timed multiple-choice exam for one student. The question paper comes either from a copy
 * cached in the "exams" SharedPreferences file, when the Intent says it was downloaded, or from
 * the server through LoadMCQsTask. Both paths build MCQData questions plus a parallel
 * AnswerSheetData list and step through them with showQuestion, while option taps record the
 * chosen answer id at questionIndex. Submit, the end of the overall timer or the end of the last
 * per-question timer calls calculateScore, which totals the marks and hands over to
 * showResultDialog. That dialog stores a '#'-joined answer paper and appends it to the
 * examsToBeSync queue. When online, SaveMCQDataTask then uploads every queued entry and keeps
 * failed ones queued; offline, the user returns to MainActivity with the result kept locally.
 */
package com.prirovik.studentconnect.Activities.MCQModule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirovik.studentconnect.MainActivity;
import com.prirovik.studentconnect.Pojo.AnswerSheetData;
import com.prirovik.studentconnect.Pojo.ComprehensiveQuestion;
import com.prirovik.studentconnect.Pojo.ExamData;
import com.prirovik.studentconnect.Pojo.MCQData;
import com.prirovik.studentconnect.R;
import com.prirovik.studentconnect.Util.Util;

import ir.samanjafari.easycountdowntimer.CountDownInterface;
import ir.samanjafari.easycountdowntimer.EasyCountDownTextview;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCQActivity extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate and used as the Context for every dialog, toast,
     * drawable and colour lookup, including those made inside the AsyncTask inner classes.
     */
    private Context context;

    /**
     * Only one of these normally shows at a time: layParent holds the exam, layNoRecord appears
     * when the paper has no questions or the server returns a non-SUCCESS status, and layBlank is
     * shown only for the "already appeared" server reply.
     */
    private LinearLayout layBlank, layNoRecord;
    private RelativeLayout layParent;

    /**
     * Every view field is looked up once in onCreate, so the listeners and showQuestion can use
     * them without null checks.
     */
    private LinearLayout questionJumpingLayout;
    private TextView questionText, goToQuestion;
    private TextView comprehensiveQuestionText;
    private ImageView questionImage, comprehensiveQuestionImage;

    private TextView marks;
    /**
     * timer counts down the whole exam and feeds timeTookCounter, while timerForQuestion counts
     * down each question and is used only when question-wise timing is on and revisiting is off.
     */
    private EasyCountDownTextview timer, timerForQuestion;
    /**
     * Becomes visible only on the downloaded-paper path, and only when checkConnection found no
     * Wi-Fi or mobile network.
     */
    private ImageView offlineState;

    private Button option1, option2, option3, option4;

    private FloatingActionButton next, previous;
    private FloatingActionButton submit;

    private TextView totalQuestions;

    private Util util;

    /**
     * response is shared by both tasks: LoadMCQsTask stores the raw server JSON in it, and
     * SaveMCQDataTask later overwrites it with "SUCCESS" or "FAILURE". currentExamDataString holds
     * the queue entry written by showResultDialog, so the sync task can tell whether this exam's
     * own entry was uploaded.
     */
    private String response, resMyInfo, currentExamDataString;

    private ProgressDialog progDailog;

    /**
     * mcqDataArrayList keeps questions in parse order, and randomisedMcqDataArrayList is the order
     * shown to the student, which every index-based lookup uses. When no question has a
     * comprehension id the two names refer to the same shuffled list.
     */
    private ArrayList<MCQData> mcqDataArrayList, randomisedMcqDataArrayList, notAskedMcqQuestionsList;
    /**
     * Comprehension passages keyed by cmpId; showQuestion looks up the passage for any question
     * whose cmpId is non-zero.
     */
    private Map<Integer, ComprehensiveQuestion> comprehensiveQuestionMap;

    /**
     * Parallel to randomisedMcqDataArrayList: entry i is the answer for displayed question i, so
     * the two lists must always be built together and kept the same length.
     */
    private ArrayList<AnswerSheetData> answerSheetDataArrayList;

    /**
     * Set inside SaveMCQDataTask when the uploaded entry equals currentExamDataString. It lets
     * onPostExecute report success for this exam even if older queued exams failed.
     */
    private boolean isCurrentExamSynced;

    /**
     * Deserialised from the "examObject" Intent extra; it also receives qphId, qprId, allotted
     * time and marks from the paper JSON, and its Y/N flags drive navigation and timing
     * everywhere.
     */
    private ExamData examObject;
    /**
     * orgId, insId, dscId, usrId and stuId come from the "params" preference, and stdId, divId,
     * subId, exmId and ayrYear from examObject. Any of them stays 0 when its source is missing or
     * fails to parse.
     */
    private int orgId, insId, dscId, stdId, divId, stuId;
    private int ayrYear, usrId, subId, exmId;
    /**
     * questionIndex is 0-based and shared by every listener and by showQuestion.
     * selectedQuestionNo starts at 1, but the go-to dialog resets it to the 0-based questionIndex
     * before use.
     */
    private int questionIndex = 0, selectedQuestionNo = 1;

    /**
     * Set by calculateScore to the marks earned, then written into the answer paper and used in
     * the result key as 1000 - score.
     */
    private int score;
    private int minutes;
    /**
     * Whole minutes left on the overall timer, truncated; calculateScore subtracts it from the
     * allotted minutes to get timeTook.
     */
    private long timeTookCounter;
    private String[] durationArray;

    private boolean internetAvailable;
    private int hours;
    /**
     * 0 when the "dateTimeInSync" preference is true or absent, 1 when it is false; it is placed
     * in the key shown on the result dialog.
     */
    private int dateTimeInSync;
    /**
     * Taken from the "isExamDownloaded" extra; true reads the paper from SharedPreferences, false
     * fetches it with LoadMCQsTask.
     */
    private boolean paperDownloaded = false;

    private LinearLayout objectiveQuestionLayout;
    private LinearLayout optionsLayout;
    private EditText objectiveAnswer;


    /**
     * While questions are loaded, back either is refused (revisiting set to "N") or asks for
     * confirmation before finishing. With no questions it behaves as a normal back press.
     */
    @Override
    public void onBackPressed() {
        // The list is only allocated once a paper starts loading, so this check assumes one of the
        // two load paths has already run.
        if (randomisedMcqDataArrayList.size() > 0) {
            if (examObject.getExmAllowRevisitingYn().equals("N")){
                Toast.makeText( context, "You can't go back from exam screen." , Toast.LENGTH_LONG).show();
            }
            else {
                // Choosing "Yes" finishes the activity without calling calculateScore, so nothing
                // is stored or queued for this attempt.
                new AlertDialog.Builder(context)
                        .setTitle("Student Connect")
                        .setMessage("Are you sure you want to leave the exam? \nYou will lose all of your progress.")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Sets up the views, reads ids and cached info from SharedPreferences, decodes the exam from
     * the Intent, then either builds the exam from the cached paper or starts LoadMCQsTask. All
     * listeners are attached only after the questions are parsed, because they index into the
     * question and answer lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_c_q);

        context = this;

        util = new Util();

        layBlank = findViewById(R.id.layBlank);
        layParent = findViewById(R.id.layParent);
        layNoRecord = findViewById(R.id.layNoRecord);

        questionJumpingLayout = findViewById(R.id.questionJumpingLayout);
        questionText = findViewById(R.id.questionText);
        questionImage = findViewById(R.id.questionImage);

        comprehensiveQuestionText = findViewById(R.id.comprehensiveQuestionText);
        comprehensiveQuestionImage = findViewById(R.id.comprehensiveQuestionImage);

        marks = findViewById(R.id.marks);
        timer = findViewById(R.id.timer);
        timerForQuestion = findViewById(R.id.timerForQuestion);

        offlineState = findViewById(R.id.offlineState);

        option1 = findViewById(R.id.option1);
        option2 = findViewById(R.id.option2);
        option3 = findViewById(R.id.option3);
        option4 = findViewById(R.id.option4);

        next = findViewById(R.id.next);
        previous = findViewById(R.id.previous);
        submit = findViewById(R.id.submit);

        totalQuestions = findViewById(R.id.totalQuestions);
        goToQuestion = findViewById(R.id.goToQuestion);

        objectiveQuestionLayout = findViewById(R.id.objectiveQuestionLayout);
        optionsLayout = findViewById(R.id.optionsLayout);
        objectiveAnswer = findViewById(R.id.objectiveAnswer);


        // Cleared so that the answer paper built later always has a start time and an end time
        // even if calculateScore runs very early.
        startDateTime = "";
        endDateTime = "";
        score = 0;

        try {
            // "params" holds a JSON array whose element 0 carries "status" and element 1 a "data"
            // array. Ids are read from its first data object, for example
            // [{"status":"SUCCESS"},{"data":[{"orgId":3,...}]}] gives orgId 3.
            SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);


            // ORG ID, INS ID, DSC ID
            String orgInsDscData = sharedPreferences.getString("params", null);

            JSONArray jsonArray = new JSONArray(orgInsDscData);

            String status = jsonArray.getJSONObject(0).getString("status");

            // On any other status the ids are left at 0; a missing preference makes the JSONArray
            // constructor throw, which the catch below swallows, so loading carries on with zero
            // ids.
            if (status.equals("SUCCESS")) {
                JSONObject jsonObject = jsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0);

                orgId = jsonObject.getInt("orgId");
                insId = jsonObject.getInt("insId");
                ayrYear = jsonObject.getInt("ayrYear");
                dscId = jsonObject.getInt("dscId");
                usrId = jsonObject.getInt("usrId");
                // The student id is stored under "assetId1" in this payload.
                stuId = jsonObject.getInt("assetId1");
            }


            // Example: a stored true gives 0 and a stored false gives 1; when nothing is stored
            // the default true gives 0.
            dateTimeInSync = sharedPreferences.getBoolean("dateTimeInSync", true) == true? 0 :1;


            // MY INFO
            SharedPreferences myInfoSharedPreferences = getSharedPreferences("MyInfo", MODE_PRIVATE);
            // Uses the cached "MyInfo" response when present; otherwise it fetches through
            // util.getMyInfo and caches the result with a synchronous commit so later screens can
            // reuse it.
            String myInfoData = myInfoSharedPreferences.getString("response", null);

            if (myInfoData != null) {
                resMyInfo = myInfoData;
            } else {
                resMyInfo = util.getMyInfo(usrId, ayrYear);
                myInfoSharedPreferences.edit().putString("response", resMyInfo).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The extra defaults to true, so a missing value still triggers a real connectivity check;
        // a false extra skips the check and keeps the session offline.
        internetAvailable = getIntent().getBooleanExtra("internetAvailable", true);
        paperDownloaded = getIntent().getBooleanExtra("isExamDownloaded", false);


        if (internetAvailable) {
            internetAvailable = checkConnection(context);
        }


        // Gson rebuilds the ExamData from the JSON string extra. A missing extra yields null, in
        // which case the ids below stay unset and later examObject calls would fail.
        String examObjectStr = getIntent().getStringExtra("examObject");

        Type type = new TypeToken<ExamData>() {
        }.getType();
        examObject = new Gson().fromJson(examObjectStr, type);

        if (examObject != null) {
            subId = examObject.getSubId();
            exmId = examObject.getExmId();
            stdId = examObject.getStdId();
            divId = examObject.getDivId();
            // This overwrites the academic year read from "params" with the exam's own value, so
            // the exam's year is the one sent with answers.
            ayrYear = examObject.getAyrYear();


            // The go-to-question picker is usable only when revisiting is allowed, since jumping
            // would otherwise let the student return to earlier questions.
            if (examObject.getExmAllowRevisitingYn().equals("N")){
                goToQuestion.setEnabled(false);
            }
            else {
                goToQuestion.setEnabled(true);
            }

            // Question-wise timing needs both flags: timings enabled and revisiting disabled. With
            // revisiting allowed, the single overall timer is used instead.
            if (examObject.getExmEnableQuestionWiseTimingsYn().equals("Y") && examObject.getExmAllowRevisitingYn().equals("N")) {
                timerForQuestion.setVisibility(View.VISIBLE);
            } else {
                timerForQuestion.setVisibility(View.GONE);
            }
        }

        // Start time is taken when the screen is created, not when questions appear. It uses the
        // device's default time zone in "yyyy-MM-dd HH:mm:ss" form, and endDateTime in
        // calculateScore uses the same format.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startDateTime = df.format(new Date());

        // Offline-capable path: everything below reads the paper stored in the "exams"
        // preferences. Any parse error falls to the catch at the end, which shows a toast and
        // closes the screen.
        if (paperDownloaded) {
            try {
                if (internetAvailable) {
                    offlineState.setVisibility(View.GONE);
                } else {
                    offlineState.setVisibility(View.VISIBLE);
                }

                // Fresh collections each time, so a second load cannot mix old questions or
                // answers with new ones.
                mcqDataArrayList = new ArrayList<>();
                randomisedMcqDataArrayList = new ArrayList<>();
                notAskedMcqQuestionsList = new ArrayList<>();
                answerSheetDataArrayList = new ArrayList<>();
                comprehensiveQuestionMap = new HashMap<>();

                // The storage key joins eight ids with '_' plus the suffix "examPaper", for
                // example 1_2_3_4_5_6_7_8_examPaper; showResultDialog writes the answer paper
                // under the same prefix ending in "answerPaper".
                String dataId = String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_").concat(String.valueOf(dscId)).concat("_").concat(String.valueOf(stdId)).concat("_").concat(String.valueOf(divId)).concat("_").concat(String.valueOf(stuId)).concat("_").concat(String.valueOf(exmId)).concat("_").concat(String.valueOf(subId)).concat("_").concat("examPaper");

                SharedPreferences examsSharedPreferences = context.getSharedPreferences("exams", MODE_PRIVATE);

                String examPaperResponse = examsSharedPreferences.getString(dataId, null);

                // A missing cached paper gives null here, which makes the JSONObject constructor
                // throw and ends in the "Failed to load the exam." toast.
                JSONObject json = new JSONObject(examPaperResponse);

                // The cached paper is a JSON object whose "data" array's first element holds both
                // the question list and the comprehension passages.
                JSONArray jsonArray = json.getJSONArray("data").getJSONObject(0).getJSONArray("questionAnswers");
                JSONArray comprehensiveQuestionsJsonArray = json.getJSONArray("data").getJSONObject(0).getJSONArray("comprehensionQuestions");

                // SET QPH ID AND QPR ID
                int qphId = json.getJSONArray("data").getJSONObject(0).getInt("qphId");
                // The paper's header values are copied onto examObject because the timer, the
                // answer paper and the sync all read them from there rather than from the Intent.
                int qprId = json.getJSONArray("data").getJSONObject(0).getInt("qprId");
                int allottedTime = json.getJSONArray("data").getJSONObject(0).getInt("allotedTime");
                int maxMarks = json.getJSONArray("data").getJSONObject(0).getInt("maxMarks");
                int passingMarks = json.getJSONArray("data").getJSONObject(0).getInt("passingMarks");
                examObject.setQphId(qphId);
                examObject.setQprId(qprId);
                examObject.setAllottedTime(allottedTime);
                examObject.setMaxMarks(maxMarks);
                examObject.setPassingMarks(passingMarks);


                // Passages are loaded first so showQuestion can find them by cmpId; a repeated
                // cmpId keeps only the last passage read.
                for (int i = 0; i < comprehensiveQuestionsJsonArray.length(); i++) {
                    JSONObject cmpJsonObject = comprehensiveQuestionsJsonArray.getJSONObject(i);

                    ComprehensiveQuestion comprehensiveQuestion = new ComprehensiveQuestion();
                    comprehensiveQuestion.setCmpId(cmpJsonObject.getInt("cmpId"));
                    comprehensiveQuestion.setCmpDesc(cmpJsonObject.getString("cmpDesc"));
                    comprehensiveQuestion.setCmpImg(cmpJsonObject.getString("cmpImg"));

                    comprehensiveQuestionMap.put(comprehensiveQuestion.getCmpId(), comprehensiveQuestion);
                }


                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    // Each question object is mapped field by field. A missing key makes getInt or
                    // getString throw and aborts the whole load, not just this question.
                    MCQData mcqData = new MCQData();

                    mcqData.setQctId(obj.getInt("qctId"));
                    mcqData.setQusId(obj.getInt("qusId"));
                    mcqData.setQusSubId(obj.getInt("qusSubId"));
                    mcqData.setQuestion(obj.getString("question"));
                    mcqData.setCmpId(obj.getInt("cmpId"));
                    mcqData.setMarks(obj.getInt("marks"));
                    mcqData.setDifficulty(obj.getString("difficulty"));
                    mcqData.setUnitSubUnit(obj.getString("UnitSubUnit"));

                    mcqData.setQusImg(obj.getString("qusImg"));


                    // qusTime may arrive as an empty string or the text "null"; both are stored as
                    // 0, which showQuestion later turns into the 90-unit default.
                    if (obj.getString("qusTime").equals("") || obj.getString("qusTime").equals("null")){
                        mcqData.setQusTime(0);
                    }
                    else {
                        mcqData.setQusTime(obj.getInt("qusTime"));
                    }


                    // Options are shuffled in place before being mapped, so the order of option
                    // buttons differs between attempts while each option keeps its own answer id.
                    if (obj.getJSONArray("options").length() > 0) {
                        // Shuffle the JSON array
                        JSONArray shuffledOptions = shuffleJsonArray(obj.getJSONArray("options"));

                        // Only the first four shuffled options fill the four buttons.
                        // JSONArray.isNull is also true for an index past the end, so a question
                        // with two options leaves op3 and op4 null and their buttons hidden.
                        JSONObject op1 = null;
                        JSONObject op2 = null;
                        JSONObject op3 = null;
                        JSONObject op4 = null;
                        if (!shuffledOptions.isNull(0)) {
                            op1 = shuffledOptions.getJSONObject(0);
                        }
                        if (!shuffledOptions.isNull(1)) {
                            op2 = shuffledOptions.getJSONObject(1);
                        }
                        if (!shuffledOptions.isNull(2)) {
                            op3 = shuffledOptions.getJSONObject(2);
                        }
                        if (!shuffledOptions.isNull(3)) {
                            op4 = shuffledOptions.getJSONObject(3);
                        }

                        // The text comes from "opt1", the id from "ansId1" and the image string
                        // from "ansImg1" in every option object; the Available flag decides
                        // whether showQuestion shows the button at all.
                        if (op1 != null) {
                            mcqData.setOption1Available(true);
                            mcqData.setOption1(op1.getString("opt1"));
                            mcqData.setOption1Id(op1.getInt("ansId1"));
                            mcqData.setOption1Img(op1.getString("ansImg1"));
                        } else {
                            mcqData.setOption1Available(false);
                        }
                        if (op2 != null) {
                            mcqData.setOption2Available(true);
                            mcqData.setOption2(op2.getString("opt1"));
                            mcqData.setOption2Id(op2.getInt("ansId1"));
                            mcqData.setOption2Img(op2.getString("ansImg1"));
                        } else {
                            mcqData.setOption2Available(false);
                        }
                        if (op3 != null) {
                            mcqData.setOption3Available(true);
                            mcqData.setOption3(op3.getString("opt1"));
                            mcqData.setOption3Id(op3.getInt("ansId1"));
                            mcqData.setOption3Img(op3.getString("ansImg1"));
                        } else {
                            mcqData.setOption3Available(false);
                        }
                        if (op4 != null) {
                            mcqData.setOption4Available(true);
                            mcqData.setOption4(op4.getString("opt1"));
                            mcqData.setOption4Id(op4.getInt("ansId1"));
                            mcqData.setOption4Img(op4.getString("ansImg1"));
                        } else {
                            mcqData.setOption4Available(false);
                        }


                        // The correct answer is the id of the first shuffled option whose
                        // "weightage1" is exactly 100. The "" and "null" checks run first because
                        // getInt would throw on those strings. If no option scores 100, correctAns
                        // is never set and the question cannot be answered correctly.
                        if (op1 != null && !op1.getString("weightage1").equals("") && !op1.getString("weightage1").equals("null") && op1.getInt("weightage1") == 100) {
                            mcqData.setCorrectAns(String.valueOf(op1.getInt("ansId1")));
                        } else if (op2 != null && !op2.getString("weightage1").equals("") && !op2.getString("weightage1").equals("null") && op2.getInt("weightage1") == 100) {
                            mcqData.setCorrectAns(String.valueOf(op2.getInt("ansId1")));
                        } else if (op3 != null && !op3.getString("weightage1").equals("") && !op3.getString("weightage1").equals("null") && op3.getInt("weightage1") == 100) {
                            mcqData.setCorrectAns(String.valueOf(op3.getInt("ansId1")));
                        } else if (op4 != null && !op4.getString("weightage1").equals("") && !op4.getString("weightage1").equals("null") && op4.getInt("weightage1") == 100) {
                            mcqData.setCorrectAns(String.valueOf(op4.getInt("ansId1")));
                        }
                    } else {
                        // A question with no options gets placeholder ids 1 to 4, "noimage" images
                        // and the text "null", and its correct answer is the string "null".
                        mcqData.setOption1("null");
                        mcqData.setOption1Id(1);
                        mcqData.setOption1Img("noimage");
                        mcqData.setOption2("null");
                        mcqData.setOption2Id(2);
                        mcqData.setOption2Img("noimage");
                        mcqData.setOption3("null");
                        mcqData.setOption3Id(3);
                        mcqData.setOption3Img("noimage");
                        mcqData.setOption4("null");
                        mcqData.setOption4Id(4);
                        mcqData.setOption4Img("noimage");
                        mcqData.setCorrectAns("null");
                    }

                    // Collected in parse order; the display order is decided below.
                    mcqDataArrayList.add(mcqData);
                }

                // With no questions the else branch shows layNoRecord and attaches no listeners.
                if (mcqDataArrayList.size() > 0) {
                    ArrayList<MCQData> withCmpId = new ArrayList<>();
                    ArrayList<MCQData> withoutCmpId = new ArrayList<>();

                    // Questions tied to a comprehension passage (non-zero cmpId) are separated
                    // from stand-alone ones so that passage questions can stay together.
                    for (MCQData mcqData : mcqDataArrayList) {
                        if (mcqData.getCmpId() != 0) {
                            withCmpId.add(mcqData);
                        } else {
                            withoutCmpId.add(mcqData);
                        }
                    }

                    // Passage questions come first, sorted by cmpId, and the stand-alone ones
                    // follow in random order. Example: cmpIds [0, 5, 3, 0, 5] become [3, 5, 5]
                    // followed by the two 0s shuffled. Collections.sort is stable, so questions
                    // sharing a cmpId keep their paper order.
                    if (withCmpId.size() > 0) {
                        randomisedMcqDataArrayList.clear();
                        Collections.sort(withCmpId, new Comparator<MCQData>() {
                            @Override
                            public int compare(MCQData lhs, MCQData rhs) {
                                return (lhs.getCmpId() - rhs.getCmpId());
                            }
                        });
                        randomisedMcqDataArrayList.addAll(withCmpId);

                        if (withoutCmpId.size() > 0) {
                            Collections.shuffle(withoutCmpId);
                            randomisedMcqDataArrayList.addAll(withoutCmpId);
                        }
                    } else {
                        // No passages: the parsed list itself is shuffled and used, so both fields
                        // point to one list in shuffled order.
                        randomisedMcqDataArrayList = mcqDataArrayList;
                        Collections.shuffle(randomisedMcqDataArrayList);
                    }


                    // One blank answer per displayed question in the same order: ansId "null" and
                    // an empty choseAnswer mean unanswered, which is the state calculateScore and
                    // the option handlers test for.
                    for (MCQData mcqData : randomisedMcqDataArrayList) {
                        AnswerSheetData answerSheetData = new AnswerSheetData();
                        answerSheetData.setAnsId("null");
                        answerSheetData.setQctId(mcqData.getQctId());
                        answerSheetData.setQusId(mcqData.getQusId());
                        answerSheetData.setQusSubId(mcqData.getQusSubId());
                        answerSheetData.setChoseAnswer("");
                        answerSheetDataArrayList.add(answerSheetData);
                    }

                    layParent.setVisibility(View.VISIBLE);
                    layNoRecord.setVisibility(View.GONE);

                    // allottedTime is read as minutes, as shown by the hour and minute split
                    // below.
                    minutes = examObject.getAllottedTime();

                    // In question-wise mode the overall timer is hidden and gets no tick listener,
                    // so timeTookCounter stays 0 and calculateScore records the full allotted time
                    // as time taken.
                    if (examObject.getExmEnableQuestionWiseTimingsYn().equals("Y") && examObject.getExmAllowRevisitingYn().equals("N")) {
                        System.out.println("Don't start the timer.");
                        timer.setVisibility(View.GONE);
                    } else {
                        timer.setVisibility(View.VISIBLE);
                        // Splits minutes into hours and minutes, for example 135 gives 2 hours and
                        // 15 minutes; hours are shown only when there is at least one.
                        int timerHours = minutes / 60;
                        int timerMinutes = minutes % 60;

                        timer.setTime(0, timerHours, timerMinutes, 0);
                        timer.setShowDays(false);
                        timer.setShowHours((timerHours > 0));

                        timer.setOnTick(new CountDownInterface() {
                            @Override
                            public void onTick(long l) {
                                // The code treats l as the milliseconds left and stores it as
                                // whole minutes, for example 1,530,000 ms gives 25.
                                timeTookCounter = TimeUnit.MILLISECONDS.toMinutes(l);
                            }

                            // When time runs out, both timers are stopped before scoring so
                            // neither can fire calculateScore a second time.
                            @Override
                            public void onFinish() {
                                timer.stopTimer();

                                if (timerForQuestion != null) {
                                    timerForQuestion.stopTimer();
                                }

                                calculateScore();
                            }
                        });
                    }

                    // Total count and the 1-based current number; questionIndex is still 0 here
                    // unless changed earlier.
                    totalQuestions.setText(String.valueOf(randomisedMcqDataArrayList.size()));
                    goToQuestion.setText(String.valueOf(questionIndex + 1));

                    next.setVisibility(View.VISIBLE);
                    previous.setVisibility(View.GONE);
                    submit.setVisibility(View.GONE);

                    // Must run after the answer sheet is built, because showQuestion reads the
                    // saved answer at questionIndex to re-highlight a choice.
                    showQuestion();

                    // Opens a number picker from 1 to the question count and jumps to the chosen
                    // question; the button is disabled when revisiting is not allowed.
                    goToQuestion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog selectQuestionDialog = new Dialog(context);
                            selectQuestionDialog.setContentView(R.layout.dialog_question_number_picker);
                            selectQuestionDialog.setCancelable(true);
                            selectQuestionDialog.show();

                            Window window = selectQuestionDialog.getWindow();
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_background_3));

                            NumberPicker questionPicker = selectQuestionDialog.findViewById(R.id.questionPicker);
                            Button getQuestionButton = selectQuestionDialog.findViewById(R.id.getQuestionButton);

                            questionPicker.setMinValue(1);
                            questionPicker.setMaxValue(randomisedMcqDataArrayList.size());
                            questionPicker.setValue(questionIndex + 1);
                            // Seeded with the current 0-based index so pressing the button without
                            // moving the picker just reshows the same question.
                            selectedQuestionNo = questionIndex;
                            questionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                @Override
                                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                    // The picker is 1-based; subtracting one turns value 3 into
                                    // index 2.
                                    selectedQuestionNo = newVal - 1;
                                }
                            });

                            getQuestionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    selectQuestionDialog.dismiss();

                                    questionIndex = selectedQuestionNo;

                                    showQuestion();
                                }
                            });
                        }
                    });

                    // showQuestion fixes the next, submit and previous visibility for the new
                    // index. next is hidden on the last question, which keeps the index in range.
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            questionIndex++;
                            showQuestion();
                        }
                    });

                    // The visibility changes here are recomputed by showQuestion anyway, which
                    // also hides previous when revisiting is not allowed.
                    previous.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            questionIndex--;

                            if (questionIndex == 0) {
                                previous.setVisibility(View.GONE);
                            }
                            if (questionIndex == randomisedMcqDataArrayList.size() - 1) {
                                next.setVisibility(View.GONE);
                                submit.setVisibility(View.VISIBLE);
                            }
                            if (questionIndex < randomisedMcqDataArrayList.size() - 1) {
                                next.setVisibility(View.VISIBLE);
                                submit.setVisibility(View.GONE);
                            }

                            showQuestion();
                        }
                    });

                    // Submission is always confirmed first, and both timers are stopped before
                    // scoring so a countdown finishing during the result dialog cannot score
                    // again.
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setMessage("Are you sure you want submit the test? \nYou cannot change your answers once you submit the test.")
                                    .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (timer != null) {
                                                timer.stopTimer();
                                            }

                                            if (timerForQuestion != null) {
                                                timerForQuestion.stopTimer();
                                            }
                                            dialog.dismiss();
                                            calculateScore();
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });

                    // Selecting an option highlights it and clears the other three. The answer
                    // sheet entry for questionIndex is then updated: empty sets this option's id,
                    // the same id clears the answer, and a different id replaces it.
                    option1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectOption(option1);
                            deSelectOption(option2);
                            deSelectOption(option3);
                            deSelectOption(option4);


                            // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                            if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                            } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()))) {
                                // Tapping the already chosen option acts as a toggle: its
                                // highlight is removed and the entry returns to the unanswered
                                // state ("" and "null").
                                deSelectOption(option1);
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                            } else {
                                // Switching from another option simply overwrites the recorded id
                                // with this option's id.
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                            }
                        }
                    });
                    // Same select, toggle and replace handling as option1, using option2's id.
                    option2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectOption(option2);
                            deSelectOption(option1);
                            deSelectOption(option3);
                            deSelectOption(option4);


                            // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                            if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                            } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()))) {
                                deSelectOption(option2);
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                            } else {
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                            }
                        }
                    });
                    // Same select, toggle and replace handling as option1, using option3's id.
                    option3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectOption(option3);
                            deSelectOption(option1);
                            deSelectOption(option2);
                            deSelectOption(option4);


                            // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                            if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                            } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()))) {
                                deSelectOption(option3);
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                            } else {
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                            }
                        }
                    });
                    // Same select, toggle and replace handling as option1, using option4's id.
                    option4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectOption(option4);
                            deSelectOption(option1);
                            deSelectOption(option2);
                            deSelectOption(option3);


                            // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                            if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                            } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()))) {
                                deSelectOption(option4);
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                            } else {
                                answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                                answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                            }
                        }
                    });

                } else {
                    // The paper parsed but contained no questions, so only the no-record layout is
                    // shown.
                    layParent.setVisibility(View.GONE);
                    layNoRecord.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any missing key, missing cached paper or bad number ends the attempt with a
                // toast and closes the screen.
                e.printStackTrace();
                Toast.makeText(context, "Failed to load the exam.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            new LoadMCQsTask().execute();
        }
    }

    /**
     * Stops both countdowns when the activity is destroyed, so their onFinish cannot call
     * calculateScore on a screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.stopTimer();
        }

        if (timerForQuestion != null) {
            timerForQuestion.stopTimer();
        }
    }

    /**
     * Renders the question at questionIndex. It sets navigation visibility, restarts the
     * per-question countdown when that mode is on, resets and refills the four option buttons,
     * re-highlights any saved answer, and shows passage text and images. The caller must keep
     * questionIndex within 0 to size - 1.
     */
    public void showQuestion() {
        // previous is shown only past the first question and only when revisiting is allowed.
        if (questionIndex == 0) {
            previous.setVisibility(View.GONE);
        } else {
            if (examObject.getExmAllowRevisitingYn().equals("N")){
                previous.setVisibility(View.GONE);
            }
            else {
                previous.setVisibility(View.VISIBLE);
            }
        }

        // START QUESTION WISE TIMER HERE
        if (examObject.getExmEnableQuestionWiseTimingsYn().equals("Y") && examObject.getExmAllowRevisitingYn().equals("N")) {

            // A stored time of 0 (missing or "null" in the paper) falls back to 90; questionTime
            // is passed in the slot after minutes, alongside showOnlySecond.
            int questionTime = 0;

            if (randomisedMcqDataArrayList.get(questionIndex).getQusTime() == 0) {
                questionTime = 90;
            } else {
                questionTime = randomisedMcqDataArrayList.get(questionIndex).getQusTime();
            }

            timerForQuestion.setTime(0, 0, 0, questionTime);

            timerForQuestion.showOnlySecond(true);
            timerForQuestion.setOnTick(new CountDownInterface() {
                @Override
                public void onTick(long l) {

                }

                // When a question's time runs out, the handler waits one second and then either
                // moves to the next question or, on the last question, scores the exam.
                @Override
                public void onFinish() {
                    timerForQuestion.stopTimer();
                    // Captured so the delayed step can tell whether the student already moved on
                    // during the one-second wait.
                    final int finishedIndex = questionIndex;

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            // If the index changed during the delay, for example through next, the
                            // stale timeout does nothing; otherwise it would skip a question.
                            if (questionIndex != finishedIndex) {
                                return;
                            }
                            if (questionIndex == randomisedMcqDataArrayList.size() - 1) {
                                calculateScore();
                            } else {
                                questionIndex++;
                                showQuestion();
                            }
                        }
                    }, 1000);
                }
            });
        }

        // Every button is reset to the unselected look and stripped of images before refilling, so
        // nothing from the previous question carries over.
        deSelectOption(option1);
        deSelectOption(option2);
        deSelectOption(option3);
        deSelectOption(option4);

        option1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        option2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        option3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        option4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // Buttons for missing options are hidden; for a question with three options only option4
        // disappears.
        if (randomisedMcqDataArrayList.get(questionIndex).isOption1Available()) {
            option1.setVisibility(View.VISIBLE);
        } else {
            option1.setVisibility(View.GONE);
        }
        if (randomisedMcqDataArrayList.get(questionIndex).isOption2Available()) {
            option2.setVisibility(View.VISIBLE);
        } else {
            option2.setVisibility(View.GONE);
        }
        if (randomisedMcqDataArrayList.get(questionIndex).isOption3Available()) {
            option3.setVisibility(View.VISIBLE);
        } else {
            option3.setVisibility(View.GONE);
        }
        if (randomisedMcqDataArrayList.get(questionIndex).isOption4Available()) {
            option4.setVisibility(View.VISIBLE);
        } else {
            option4.setVisibility(View.GONE);
        }

        // Show the previously chosen answer in the buttons
        if (!answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
            // The saved id is matched against each visible option's id; because options were
            // shuffled once at load, the id and not the position identifies the choice.
            if (randomisedMcqDataArrayList.get(questionIndex).isOption1Available() && answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()))) {
                selectOption(option1);
            } else if (randomisedMcqDataArrayList.get(questionIndex).isOption2Available() && answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()))) {
                selectOption(option2);
            } else if (randomisedMcqDataArrayList.get(questionIndex).isOption3Available() && answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()))) {
                selectOption(option3);
            } else if (randomisedMcqDataArrayList.get(questionIndex).isOption4Available() && answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()))) {
                selectOption(option4);
            }
        }


        // The last question shows submit instead of next; for 10 questions that happens at index
        // 9.
        if (questionIndex == randomisedMcqDataArrayList.size() - 1) {
            next.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
        } else {
            next.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
        }

        goToQuestion.setText(String.valueOf(questionIndex + 1));

        // Passage text and image appear only for a question with a non-zero cmpId that has a
        // matching passage; everything else hides both views.
        if (randomisedMcqDataArrayList.get(questionIndex).getCmpId() != 0){
            ComprehensiveQuestion comprehensiveQuestion = comprehensiveQuestionMap.get(randomisedMcqDataArrayList.get(questionIndex).getCmpId());

            if (comprehensiveQuestion != null){
                String cmpDesc = comprehensiveQuestion.getCmpDesc();
                String cmpImg = comprehensiveQuestion.getCmpImg();

                // The passage is treated as HTML; an empty description hides the text view.
                if (!cmpDesc.equals("")){
                    comprehensiveQuestionText.setVisibility(View.VISIBLE);
                    comprehensiveQuestionText.setText(Html.fromHtml(cmpDesc));
                }
                else {
                    comprehensiveQuestionText.setVisibility(View.GONE);
                }

                // "noimage" and an empty string both mean no image; a string that fails to decode
                // also hides the view.
                if (!cmpImg.equals("noimage") && !cmpImg.equals("")){
                    Bitmap bitmap = convertByteStringToBitmap(cmpImg);

                    if (bitmap != null){
                        comprehensiveQuestionImage.setVisibility(View.VISIBLE);

                        comprehensiveQuestionImage.setImageBitmap(bitmap);
                    }
                    else {
                        comprehensiveQuestionImage.setVisibility(View.GONE);
                    }
                }
                else {
                    comprehensiveQuestionImage.setVisibility(View.GONE);
                }
            }
            else {
                comprehensiveQuestionText.setVisibility(View.GONE);
                comprehensiveQuestionImage.setVisibility(View.GONE);
            }
        }
        else {
            comprehensiveQuestionText.setVisibility(View.GONE);
            comprehensiveQuestionImage.setVisibility(View.GONE);
        }

        // Question text is rendered as HTML.
        questionText.setText(Html.fromHtml(randomisedMcqDataArrayList.get(questionIndex).getQuestion()));

        // The question image follows the same rule as the passage image: shown only when a
        // non-placeholder string decodes.
        if (!randomisedMcqDataArrayList.get(questionIndex).getQusImg().equals("noimage") && !randomisedMcqDataArrayList.get(questionIndex).getQusImg().equals("")) {
            Bitmap bitmap = convertByteStringToBitmap(randomisedMcqDataArrayList.get(questionIndex).getQusImg());

            if (bitmap != null) {
                questionImage.setVisibility(View.VISIBLE);

                questionImage.setImageBitmap(bitmap);
            } else {
                questionImage.setVisibility(View.GONE);
            }
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Shows the marks for the current question.
        marks.setText(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getMarks()));

        // An option with an image string other than "noimage" shows the decoded picture below an
        // empty label; if decoding fails the button is left with neither text nor picture.
        if (randomisedMcqDataArrayList.get(questionIndex).isOption1Available()) {
            if (!randomisedMcqDataArrayList.get(questionIndex).getOption1Img().equals("noimage")) {
                option1.setText("");

                Bitmap bitmap = convertByteStringToBitmap(randomisedMcqDataArrayList.get(questionIndex).getOption1Img());

                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    // The image is attached as the bottom compound drawable with 10 px spacing;
                    // the null reset at the start of showQuestion removes it again for the next
                    // question.
                    option1.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bitmapDrawable);
                    option1.setCompoundDrawablePadding(10);
                }
            } else {
                option1.setText(Html.fromHtml(randomisedMcqDataArrayList.get(questionIndex).getOption1()));
            }
        }

        if (randomisedMcqDataArrayList.get(questionIndex).isOption2Available()) {
            if (!randomisedMcqDataArrayList.get(questionIndex).getOption2Img().equals("noimage")) {
                option2.setText("");

                Bitmap bitmap = convertByteStringToBitmap(randomisedMcqDataArrayList.get(questionIndex).getOption2Img());

                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    option2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bitmapDrawable);
                    option2.setCompoundDrawablePadding(10);
                }
            } else {
                option2.setText(Html.fromHtml(randomisedMcqDataArrayList.get(questionIndex).getOption2()));
            }
        }

        if (randomisedMcqDataArrayList.get(questionIndex).isOption3Available()) {
            if (!randomisedMcqDataArrayList.get(questionIndex).getOption3Img().equals("noimage")) {
                option3.setText("");

                Bitmap bitmap = convertByteStringToBitmap(randomisedMcqDataArrayList.get(questionIndex).getOption3Img());

                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    option3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bitmapDrawable);
                    option3.setCompoundDrawablePadding(10);
                }
            } else {
                option3.setText(Html.fromHtml(randomisedMcqDataArrayList.get(questionIndex).getOption3()));
            }
        }

        if (randomisedMcqDataArrayList.get(questionIndex).isOption4Available()) {
            if (!randomisedMcqDataArrayList.get(questionIndex).getOption4Img().equals("noimage")) {
                option4.setText("");

                Bitmap bitmap = convertByteStringToBitmap(randomisedMcqDataArrayList.get(questionIndex).getOption4Img());

                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                    option4.setCompoundDrawablesWithIntrinsicBounds(null, null, null, bitmapDrawable);
                    option4.setCompoundDrawablePadding(10);
                }
            } else {
                option4.setText(Html.fromHtml(randomisedMcqDataArrayList.get(questionIndex).getOption4()));
            }
        }
    }

    /**
     * Marks a button as chosen with the filled background, white text and a 15 px left padding.
     */
    public void selectOption(Button selectedButton) {
        selectedButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_background_2));
        selectedButton.setTextColor(ContextCompat.getColor(context, R.color.white));

        selectedButton.setPadding(15, 0, 0, 0);
    }

    /**
     * Restores the default background, indigo text and zero padding; called for every button on
     * each redraw and for the non-chosen ones on each tap.
     */
    public void deSelectOption(Button deSelectedButton) {
        deSelectedButton.setBackground(ContextCompat.getDrawable(context, R.drawable.button_background));
        deSelectedButton.setTextColor(ContextCompat.getColor(context, R.color.indigo));

        deSelectedButton.setPadding(0, 0, 0, 0);
    }

    /**
     * Shows the non-cancellable result dialog, writes the answer paper under this exam's key, and
     * appends the same record plus exam and subject names to the examsToBeSync queue. Its button
     * then starts the upload when online, or returns to MainActivity. calculateScore must run
     * first, since timeTook, quesAnsInfo, endDateTime and score come from it.
     */
    public void showResultDialog(String title, String message, String buttonTxt, boolean success) {
        // Cleared first so it only ever holds the entry appended by this call.
        currentExamDataString = "";

        // SHOW DIALOG
        Dialog testResultDialog = new Dialog(context);
        testResultDialog.setContentView(R.layout.dialog_mcq_test_result);
        // The dialog cannot be dismissed by back or an outside touch, so the only way forward is
        // the button that saves or returns.
        testResultDialog.setCancelable(false);
        testResultDialog.setCanceledOnTouchOutside(false);

        Window window = testResultDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_background_3));

        LottieAnimationView animationView = testResultDialog.findViewById(R.id.animationView);
        TextView titleText = testResultDialog.findViewById(R.id.title);
        TextView messageText = testResultDialog.findViewById(R.id.message);
        TextView contentText = testResultDialog.findViewById(R.id.key);
        TextView dateText = testResultDialog.findViewById(R.id.date);
        Button buttonText = testResultDialog.findViewById(R.id.buttonText);

        titleText.setText(title);
        messageText.setText(message);
        buttonText.setText(buttonTxt);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = df.format(new Date());

        dateText.setText(currentDate);

        // The displayed key joins the ids, 1000 - score, the sync flag, subject id and exam id
        // with '-'. Example: score 7 with dateTimeInSync 0 puts "-993-0-" in the middle.
        String key = String.valueOf(orgId).concat("-").
                concat(String.valueOf(insId)).concat("-").
                concat(String.valueOf(dscId)).concat("-").
                concat(String.valueOf(stuId)).concat("-").
                concat(String.valueOf(1000 - score)).concat("-").
                concat(String.valueOf(dateTimeInSync)).concat("-").
                concat(String.valueOf(examObject.getSubId())).concat("-").
                concat(String.valueOf(examObject.getExmId()));

        contentText.setText(key);


        if (success) {
            animationView.setAnimation(R.raw.happy);
        } else {
            animationView.setAnimation(R.raw.sad);
        }

        // The same "exams" preference file that holds downloaded papers also keeps answer papers
        // and the sync queue.
        SharedPreferences examsSharedPreferences = getSharedPreferences("exams", MODE_PRIVATE);


        // ANSWER PAPER
        String dataIdAnswerPaper = String.valueOf(orgId).concat("_").concat(String.valueOf(insId)).concat("_").concat(String.valueOf(dscId)).concat("_").concat(String.valueOf(stdId)).concat("_").concat(String.valueOf(divId)).concat("_").concat(String.valueOf(stuId)).concat("_").concat(String.valueOf(exmId)).concat("_").concat(String.valueOf(subId)).concat("_").concat("answerPaper");

        // Seventeen '#'-separated fields in a fixed order; SaveMCQDataTask splits entries on '#'
        // and reads them back by position 0 to 16, so the two must change together. Field 9 is the
        // answer sheet JSON.
        String answerPaper = String.valueOf(orgId).concat("#").
                concat(String.valueOf(insId)).concat("#").
                concat(String.valueOf(dscId)).concat("#").
                concat(String.valueOf(stdId)).concat("#").
                concat(String.valueOf(examObject.getQphId())).concat("#").
                concat(String.valueOf(stuId)).concat("#").
                concat(String.valueOf(subId)).concat("#").
                concat(String.valueOf(examObject.getQprId())).concat("#").
                concat(String.valueOf(timeTook)).concat("#").
                concat(quesAnsInfo).concat("#").
                concat(String.valueOf(ayrYear)).concat("#").
                concat(String.valueOf(exmId)).concat("#").
                concat(String.valueOf(divId)).concat("#").
                concat(String.valueOf(examObject.getLvlExamYn())).concat("#").
                concat(startDateTime).concat("#").
                concat(endDateTime).concat("#").
                concat(String.valueOf(score));

        // Overwrites any earlier answer paper for the same exam key.
        examsSharedPreferences.edit().putString(dataIdAnswerPaper, answerPaper).commit();


        // EXAMS TO BE SYNC WITH THE SERVER
        String dataIdExamsToBeSync = "examsToBeSync";
        // The queue is a Gson JSON array of strings, one per exam awaiting upload.
        String examsToBeSync = examsSharedPreferences.getString(dataIdExamsToBeSync, null);

        String currentExamData = answerPaper;
        // Exam and subject names are added as fields 17 and 18 for display; the sync task reads
        // only the first seventeen.
        currentExamData = currentExamData.concat("#").concat(examObject.getExmName()).concat("#").concat(examObject.getSubName());
        currentExamDataString = currentExamData;

        ArrayList<String> examsToBeSyncArrayList = new ArrayList<>();
        Gson gson = new Gson();

        // With no queue yet, a new one-element list is written; otherwise the stored list is
        // parsed, extended and written back, so earlier unsynced exams are kept.
        if (examsToBeSync == null) {
            examsToBeSyncArrayList.add(currentExamData);

            String json = gson.toJson(examsToBeSyncArrayList);

            examsSharedPreferences.edit().putString(dataIdExamsToBeSync, json).commit();
        } else {
            Type listOfString = new TypeToken<List<String>>() {
            }.getType();

            examsToBeSyncArrayList = gson.fromJson(examsToBeSync, listOfString);

            examsToBeSyncArrayList.add(currentExamData);

            String json = gson.toJson(examsToBeSyncArrayList);

            examsSharedPreferences.edit().putString(dataIdExamsToBeSync, json).commit();
        }

        // The record is committed before the dialog appears, so it is stored even if the user
        // never presses the button.
        testResultDialog.show();

        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testResultDialog.dismiss();

                // Online, the upload task runs and decides where to go next. Offline, the user is
                // told the marks are local and MainActivity is brought forward with CLEAR_TOP.
                if (internetAvailable) {
                    new SaveMCQDataTask().execute();
                } else {
                    Toast.makeText(context, "Marks stored locally. Sync them with server from Exam Status module.", Toast.LENGTH_LONG).show();


                    Intent intent = new Intent(MCQActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Filled by calculateScore and read by showResultDialog: minutes used, the answer sheet as
     * JSON, and the exam's start and end timestamps.
     */
    private long timeTook;
    private String quesAnsInfo;
    private String startDateTime, endDateTime;

    /**
     * Computes time used, stamps the end time, totals marks by comparing each chosen answer id
     * with the stored correct id, serialises the answer sheet, and picks the result message before
     * calling showResultDialog.
     */
    public void calculateScore() {
        // Allotted minutes minus the whole minutes left; for example 60 allotted and 25 left gives
        // 35.
        timeTook = examObject.getAllottedTime() - timeTookCounter;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        endDateTime = df.format(new Date());

        int userScore = 0;
        int totalScore = 0;
        int answerSheetIndex = 0;
        // Walks the answer sheet and question list in parallel by position. Example: marks 2, 1
        // and 3 with the first and third answered correctly give userScore 5 and totalScore 6. An
        // unanswered "" never matches a numeric correct id.
        for (AnswerSheetData answerSheetData : answerSheetDataArrayList) {
            if (answerSheetData.getChoseAnswer().equals(randomisedMcqDataArrayList.get(answerSheetIndex).getCorrectAns())) {
                totalScore += randomisedMcqDataArrayList.get(answerSheetIndex).getMarks();
                userScore += randomisedMcqDataArrayList.get(answerSheetIndex).getMarks();
            } else {
                totalScore += randomisedMcqDataArrayList.get(answerSheetIndex).getMarks();
            }
            answerSheetIndex++;
        }

        Gson gson = new Gson();
        // Serialised before the sync step; SaveMCQDataTask later copies ansId into choseAnswer, so
        // unanswered questions are sent as "null".
        quesAnsInfo = gson.toJson(answerSheetDataArrayList);

        System.out.println(quesAnsInfo);


        score = userScore;

        // When orgId is 9 the pass or fail message always includes the marks; for other
        // organisations marks are shown only when exmDisplayMarksYn is "Y".
        if (orgId == 9) {
            if (userScore >= examObject.getExmMinPassingMarks()) {
                showResultDialog("Congratulations!", "You've passed the test. \n You got " + userScore + " / " + totalScore + " marks.", "Okay", true);
            } else {
                showResultDialog("Uh Oh!", "You could not pass the test. \n You got " + userScore + " / " + totalScore + " marks. \n" + " Better luck next time!", "Okay", false);
            }
        } else {
            // Pass means userScore is at least exmMinPassingMarks, so a score equal to the minimum
            // passes.
            if (examObject.getExmDisplayMarksYn().equals("Y")) {
                if (userScore >= examObject.getExmMinPassingMarks()) {
                    showResultDialog("Congratulations!", "You got " + userScore + " / " + totalScore + " marks.", "Okay", true);
                } else {
                    showResultDialog("Uh Oh!", "You got " + userScore + " / " + totalScore + " marks.", "Okay", false);
                }
            } else {
                // Marks hidden: every student sees the same neutral message and the happy
                // animation, regardless of the score.
                showResultDialog("Congratulations!", "Your score has been recorded successfully!", "Okay", true);
            }
        }
    }

    /**
     * Closes the screen without scoring; presumably bound from a layout onClick, since it takes a
     * View.
     */
    public void goBack(View v) {
        finish();
    }

    /**
     * Fisher–Yates shuffle done in place: the passed array is changed and also returned, so
     * callers must not rely on its original order afterwards.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();
        // Each step swaps position i with a random j from 0 to i. For 4 options, i goes 3, 2, 1,
        // 0, and the last step always swaps index 0 with itself.
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = rnd.nextInt(i + 1);
            // Simple swap
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * Turns a comma-separated list of signed decimal byte values into a Bitmap, for example
     * "12,-3,40" becomes the bytes {12, -3, 40}. It returns null when any value is not a valid
     * byte or the bytes do not decode as an image.
     */
    public Bitmap convertByteStringToBitmap(String byteString) {
        byte[] bytes = null;
        try {
            // Convert comma separated byte values to a byte array
            String[] byteValues = byteString.split(",");
            // Each value must fit Byte's range of -128 to 127; "200" or the word "noimage" throws,
            // which is caught and turns into a null result.
            bytes = new byte[byteValues.length];

            for (int i = 0, len = bytes.length; i < len; i++) {
                bytes[i] = Byte.valueOf(byteValues[i]);
            }
        } catch (Exception e) {
            bytes = null;
        }

        if (bytes != null) {
            // BitmapFactory returns null for unrecognised data, which the callers treat as no
            // image.
            Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));

            if (bmp == null) {
                return null;
            }

            Bitmap circleBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            Canvas c = new Canvas(circleBitmap);
            c.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2, bmp.getWidth() / 2, paint);

            // The decoded bitmap is returned as is.
            return bmp;
        } else {
            return null;
        }
    }

    /**
     * Reports a connection only when the active network is Wi-Fi or mobile data; no active
     * network, any other type, or an exception gives false.
     */
    public boolean checkConnection(Context context) {
        boolean isConnectedToInternet = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    System.out.println(networkInfo.getTypeName());
                    isConnectedToInternet = true;
                }

                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    System.out.println(networkInfo.getTypeName());
                    isConnectedToInternet = true;
                }
            }
        } catch (Exception e) {
            System.out.println("Exception at network connection.....".concat(String.valueOf(e)));
        }

        return isConnectedToInternet;
    }


    /**
     * Fetches the paper from the server, then parses it on the UI thread and wires up the exam the
     * same way as the downloaded-paper path in onCreate. The response shape differs: a two-element
     * array with "status" first and the paper under element 1's "data".
     */
    public class LoadMCQsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancellable spinner blocks interaction until the download finishes.
            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        /**
         * Runs off the UI thread. The reply goes into the shared response field; an exception
         * leaves it unchanged, which on first use is null and leads to the "No data found."
         * branch.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                response = util.getMCQsWithAnswers(String.valueOf(orgId), String.valueOf(insId), String.valueOf(dscId), String.valueOf(stuId), String.valueOf(ayrYear), String.valueOf(stdId), String.valueOf(subId), String.valueOf(exmId), examObject.getLvlExamYn());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the download; any parse failure shows the exception message
         * and closes the screen on "Okay".
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }

                // Collections are recreated here, just as on the cached path, because this is
                // where the online session's lists first get allocated.
                if (response != null) {
                    mcqDataArrayList = new ArrayList<>();
                    randomisedMcqDataArrayList = new ArrayList<>();
                    notAskedMcqQuestionsList = new ArrayList<>();
                    answerSheetDataArrayList = new ArrayList<>();
                    comprehensiveQuestionMap = new HashMap<>();


                    JSONArray rootJsonArray = new JSONArray(response);

                    String status = rootJsonArray.getJSONObject(0).getString("status");

                    // Only a SUCCESS status carries a paper; any other status carries a message in
                    // element 1's "data" instead.
                    if (status.equals("SUCCESS")) {
                        // Same layout inside element 1 as the cached paper: questions, passages
                        // and header values in the first "data" object.
                        JSONArray jsonArray = rootJsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0).getJSONArray("questionAnswers");
                        JSONArray comprehensiveQuestionsJsonArray = rootJsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0).getJSONArray("comprehensionQuestions");

                        // SET QPH ID AND QPR ID
                        int qphId = rootJsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0).getInt("qphId");
                        int qprId = rootJsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0).getInt("qprId");
                        int allottedTime = rootJsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0).getInt("allotedTime");
                        int maxMarks = rootJsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0).getInt("maxMarks");
                        int passingMarks = rootJsonArray.getJSONObject(1).getJSONArray("data").getJSONObject(0).getInt("passingMarks");
                        examObject.setQphId(qphId);
                        examObject.setQprId(qprId);
                        examObject.setAllottedTime(allottedTime);
                        examObject.setMaxMarks(maxMarks);
                        examObject.setPassingMarks(passingMarks);


                        for (int i = 0; i < comprehensiveQuestionsJsonArray.length(); i++) {
                            JSONObject cmpJsonObject = comprehensiveQuestionsJsonArray.getJSONObject(i);

                            ComprehensiveQuestion comprehensiveQuestion = new ComprehensiveQuestion();
                            comprehensiveQuestion.setCmpId(cmpJsonObject.getInt("cmpId"));
                            comprehensiveQuestion.setCmpDesc(cmpJsonObject.getString("cmpDesc"));
                            comprehensiveQuestion.setCmpImg(cmpJsonObject.getString("cmpImg"));

                            comprehensiveQuestionMap.put(comprehensiveQuestion.getCmpId(), comprehensiveQuestion);
                        }


                        // Each question is built exactly as in onCreate: qusTime normalised,
                        // options shuffled into four slots, and the correct id taken from the
                        // first option with weightage 100.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            MCQData mcqData = new MCQData();

                            mcqData.setQctId(obj.getInt("qctId"));
                            mcqData.setQusId(obj.getInt("qusId"));
                            mcqData.setQusSubId(obj.getInt("qusSubId"));
                            mcqData.setQuestion(obj.getString("question"));
                            mcqData.setCmpId(obj.getInt("cmpId"));
                            mcqData.setMarks(obj.getInt("marks"));
                            mcqData.setDifficulty(obj.getString("difficulty"));
                            mcqData.setUnitSubUnit(obj.getString("UnitSubUnit"));

                            mcqData.setQusImg(obj.getString("qusImg"));


                            if (obj.getString("qusTime").equals("") || obj.getString("qusTime").equals("null")){
                                mcqData.setQusTime(0);
                            }
                            else {
                                mcqData.setQusTime(obj.getInt("qusTime"));
                            }


                            if (obj.getJSONArray("options").length() > 0) {
                                // Shuffle the JSON array
                                JSONArray shuffledOptions = shuffleJsonArray(obj.getJSONArray("options"));

                                JSONObject op1 = null;
                                JSONObject op2 = null;
                                JSONObject op3 = null;
                                JSONObject op4 = null;
                                if (!shuffledOptions.isNull(0)) {
                                    op1 = shuffledOptions.getJSONObject(0);
                                }
                                if (!shuffledOptions.isNull(1)) {
                                    op2 = shuffledOptions.getJSONObject(1);
                                }
                                if (!shuffledOptions.isNull(2)) {
                                    op3 = shuffledOptions.getJSONObject(2);
                                }
                                if (!shuffledOptions.isNull(3)) {
                                    op4 = shuffledOptions.getJSONObject(3);
                                }

                                if (op1 != null) {
                                    mcqData.setOption1Available(true);
                                    mcqData.setOption1(op1.getString("opt1"));
                                    mcqData.setOption1Id(op1.getInt("ansId1"));
                                    mcqData.setOption1Img(op1.getString("ansImg1"));
                                } else {
                                    mcqData.setOption1Available(false);
                                }
                                if (op2 != null) {
                                    mcqData.setOption2Available(true);
                                    mcqData.setOption2(op2.getString("opt1"));
                                    mcqData.setOption2Id(op2.getInt("ansId1"));
                                    mcqData.setOption2Img(op2.getString("ansImg1"));
                                } else {
                                    mcqData.setOption2Available(false);
                                }
                                if (op3 != null) {
                                    mcqData.setOption3Available(true);
                                    mcqData.setOption3(op3.getString("opt1"));
                                    mcqData.setOption3Id(op3.getInt("ansId1"));
                                    mcqData.setOption3Img(op3.getString("ansImg1"));
                                } else {
                                    mcqData.setOption3Available(false);
                                }
                                if (op4 != null) {
                                    mcqData.setOption4Available(true);
                                    mcqData.setOption4(op4.getString("opt1"));
                                    mcqData.setOption4Id(op4.getInt("ansId1"));
                                    mcqData.setOption4Img(op4.getString("ansImg1"));
                                } else {
                                    mcqData.setOption4Available(false);
                                }


                                if (op1 != null && !op1.getString("weightage1").equals("") && !op1.getString("weightage1").equals("null") && op1.getInt("weightage1") == 100) {
                                    mcqData.setCorrectAns(String.valueOf(op1.getInt("ansId1")));
                                } else if (op2 != null && !op2.getString("weightage1").equals("") && !op2.getString("weightage1").equals("null") && op2.getInt("weightage1") == 100) {
                                    mcqData.setCorrectAns(String.valueOf(op2.getInt("ansId1")));
                                } else if (op3 != null && !op3.getString("weightage1").equals("") && !op3.getString("weightage1").equals("null") && op3.getInt("weightage1") == 100) {
                                    mcqData.setCorrectAns(String.valueOf(op3.getInt("ansId1")));
                                } else if (op4 != null && !op4.getString("weightage1").equals("") && !op4.getString("weightage1").equals("null") && op4.getInt("weightage1") == 100) {
                                    mcqData.setCorrectAns(String.valueOf(op4.getInt("ansId1")));
                                }
                            } else {
                                mcqData.setOption1("null");
                                mcqData.setOption1Id(1);
                                mcqData.setOption1Img("noimage");
                                mcqData.setOption2("null");
                                mcqData.setOption2Id(2);
                                mcqData.setOption2Img("noimage");
                                mcqData.setOption3("null");
                                mcqData.setOption3Id(3);
                                mcqData.setOption3Img("noimage");
                                mcqData.setOption4("null");
                                mcqData.setOption4Id(4);
                                mcqData.setOption4Img("noimage");
                                mcqData.setCorrectAns("null");
                            }

                            mcqDataArrayList.add(mcqData);
                        }

                        // Same ordering as the offline path: passage questions sorted by cmpId
                        // first, then stand-alone questions shuffled.
                        if (mcqDataArrayList.size() > 0) {
                            ArrayList<MCQData> withCmpId = new ArrayList<>();
                            ArrayList<MCQData> withoutCmpId = new ArrayList<>();

                            for (MCQData mcqData : mcqDataArrayList) {
                                if (mcqData.getCmpId() != 0) {
                                    withCmpId.add(mcqData);
                                } else {
                                    withoutCmpId.add(mcqData);
                                }
                            }

                            if (withCmpId.size() > 0) {
                                randomisedMcqDataArrayList.clear();
                                Collections.sort(withCmpId, new Comparator<MCQData>() {
                                    @Override
                                    public int compare(MCQData lhs, MCQData rhs) {
                                        return (lhs.getCmpId() - rhs.getCmpId());
                                    }
                                });
                                randomisedMcqDataArrayList.addAll(withCmpId);

                                if (withoutCmpId.size() > 0) {
                                    Collections.shuffle(withoutCmpId);
                                    randomisedMcqDataArrayList.addAll(withoutCmpId);
                                }
                            } else {
                                randomisedMcqDataArrayList = mcqDataArrayList;
                                Collections.shuffle(randomisedMcqDataArrayList);
                            }


                            // One blank answer per displayed question, keeping the answer sheet
                            // index-aligned with the display order.
                            for (MCQData mcqData : randomisedMcqDataArrayList) {
                                AnswerSheetData answerSheetData = new AnswerSheetData();
                                answerSheetData.setAnsId("null");
                                answerSheetData.setQctId(mcqData.getQctId());
                                answerSheetData.setQusSubId(mcqData.getQusSubId());
                                answerSheetData.setQusId(mcqData.getQusId());
                                answerSheetData.setChoseAnswer("");
                                answerSheetDataArrayList.add(answerSheetData);
                            }

                            layParent.setVisibility(View.VISIBLE);
                            layNoRecord.setVisibility(View.GONE);

                            minutes = examObject.getAllottedTime();

                            // Question-wise mode hides the overall timer; otherwise it counts down
                            // the allotted hours and minutes and tracks minutes left.
                            if (examObject.getExmEnableQuestionWiseTimingsYn().equals("Y") && examObject.getExmAllowRevisitingYn().equals("N")) {
                                System.out.println("Don't start the timer.");
                                timer.setVisibility(View.GONE);
                            } else {
                                int timerHours = minutes / 60;
                                int timerMinutes = minutes % 60;

                                timer.setTime(0, timerHours, timerMinutes, 0);
                                timer.setShowDays(false);
                                timer.setShowHours((timerHours > 0));

                                timer.setOnTick(new CountDownInterface() {
                                    @Override
                                    public void onTick(long l) {
                                        timeTookCounter = TimeUnit.MILLISECONDS.toMinutes(l);
                                    }

                                    // Time running out here scores the exam directly.
                                    @Override
                                    public void onFinish() {
                                        calculateScore();
                                    }
                                });
                            }

                            totalQuestions.setText(String.valueOf(randomisedMcqDataArrayList.size()));
                            goToQuestion.setText(String.valueOf(questionIndex + 1));

                            next.setVisibility(View.VISIBLE);
                            previous.setVisibility(View.GONE);
                            submit.setVisibility(View.GONE);

                            // First question is rendered only after both lists exist, since
                            // showQuestion reads them at questionIndex.
                            showQuestion();

                            // Same go-to picker as the offline path: 1-based picker values map to
                            // 0-based indexes.
                            goToQuestion.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Dialog selectQuestionDialog = new Dialog(context);
                                    selectQuestionDialog.setContentView(R.layout.dialog_question_number_picker);
                                    selectQuestionDialog.setCancelable(true);
                                    selectQuestionDialog.show();

                                    Window window = selectQuestionDialog.getWindow();
                                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    window.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_background_3));

                                    NumberPicker questionPicker = selectQuestionDialog.findViewById(R.id.questionPicker);
                                    Button getQuestionButton = selectQuestionDialog.findViewById(R.id.getQuestionButton);

                                    questionPicker.setMinValue(1);
                                    questionPicker.setMaxValue(randomisedMcqDataArrayList.size());
                                    questionPicker.setValue(questionIndex + 1);
                                    selectedQuestionNo = questionIndex;
                                    questionPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                                        @Override
                                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                            selectedQuestionNo = newVal - 1;
                                        }
                                    });

                                    getQuestionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            selectQuestionDialog.dismiss();

                                            questionIndex = selectedQuestionNo;

                                            showQuestion();
                                        }
                                    });
                                }
                            });

                            next.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    questionIndex++;
                                    showQuestion();
                                }
                            });

                            previous.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    questionIndex--;

                                    if (questionIndex == 0) {
                                        previous.setVisibility(View.GONE);
                                    }
                                    if (questionIndex == randomisedMcqDataArrayList.size() - 1) {
                                        next.setVisibility(View.GONE);
                                        submit.setVisibility(View.VISIBLE);
                                    }
                                    if (questionIndex < randomisedMcqDataArrayList.size() - 1) {
                                        next.setVisibility(View.VISIBLE);
                                        submit.setVisibility(View.GONE);
                                    }

                                    showQuestion();
                                }
                            });

                            // Confirms, stops both timers, then scores.
                            submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    new AlertDialog.Builder(context)
                                            .setTitle("Student Connect")
                                            .setMessage("Are you sure you want submit the test? \nYou cannot change your answers once you submit the test.")
                                            .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (timer != null) {
                                                        timer.stopTimer();
                                                    }

                                                    if (timerForQuestion != null) {
                                                        timerForQuestion.stopTimer();
                                                    }
                                                    calculateScore();
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                            });

                            // Option handlers are identical to the offline path: set the id, clear
                            // it when the same option is tapped again, or replace a different
                            // choice.
                            option1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectOption(option1);
                                    deSelectOption(option2);
                                    deSelectOption(option3);
                                    deSelectOption(option4);


                                    // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                                    if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                                    } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()))) {
                                        deSelectOption(option1);
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                        answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                                    } else {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption1Id()));
                                    }
                                }
                            });
                            option2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectOption(option2);
                                    deSelectOption(option1);
                                    deSelectOption(option3);
                                    deSelectOption(option4);


                                    // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                                    if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                                    } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()))) {
                                        deSelectOption(option2);
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                        answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                                    } else {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption2Id()));
                                    }
                                }
                            });
                            option3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectOption(option3);
                                    deSelectOption(option1);
                                    deSelectOption(option2);
                                    deSelectOption(option4);


                                    // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                                    if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                                    } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()))) {
                                        deSelectOption(option3);
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                        answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                                    } else {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption3Id()));
                                    }
                                }
                            });
                            option4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectOption(option4);
                                    deSelectOption(option1);
                                    deSelectOption(option2);
                                    deSelectOption(option3);


                                    // SAVE CHOSEN ANSWER TO ANSWER DATA OBJECT
                                    if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals("")) {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                                    } else if (answerSheetDataArrayList.get(questionIndex).getChoseAnswer().equals(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()))) {
                                        deSelectOption(option4);
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer("");
                                        answerSheetDataArrayList.get(questionIndex).setAnsId("null");
                                    } else {
                                        answerSheetDataArrayList.get(questionIndex).setChoseAnswer(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                                        answerSheetDataArrayList.get(questionIndex).setAnsId(String.valueOf(randomisedMcqDataArrayList.get(questionIndex).getOption4Id()));
                                    }
                                }
                            });

                        } else {
                            layParent.setVisibility(View.GONE);
                            layNoRecord.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // For a non-SUCCESS reply, element 1's "data" is read as plain text.
                        String data = rootJsonArray.getJSONObject(1).getString("data");

                        // Case-insensitive substring match on the server message; a match blocks
                        // the exam with a dialog that closes the screen.
                        if (data.toLowerCase().contains("Already Appeared for Exam".toLowerCase())) {
                            layBlank.setVisibility(View.VISIBLE);
                            layParent.setVisibility(View.GONE);
                            layNoRecord.setVisibility(View.GONE);

                            new AlertDialog.Builder(context)
                                    .setTitle("Student Connect")
                                    .setMessage("You've already appeared for this exam!" )
                                    .setCancelable(false)
                                    .setPositiveButton("Okay",  new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            // Any other non-SUCCESS message just shows the no-record layout.
                            layParent.setVisibility(View.GONE);
                            layNoRecord.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A null response means the download threw or returned nothing, so the screen
                    // closes.
                    Toast.makeText(context, "No data found.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new AlertDialog.Builder(context)
                        .setTitle("Student Connect")
                        .setMessage(e.getMessage() )
                        .setCancelable(false)
                        .setPositiveButton("Okay",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                finish();
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * Hold the fields of the queue entry being uploaded; each loop iteration in SaveMCQDataTask
     * overwrites all of them.
     */
    private String pendingOrgId;
    private String pendingInsId;
    private String pendingDscId;
    private String pendingStdId;
    private String pendingQphId;
    private String pendingStuId;
    private String pendingSubId;
    private String pendingQprId;
    private String pendingExamTime;
    private String pendingQuesAnsArray;
    private String pendingAyrYear;
    private String pendingExmId;
    private String pendingDivId;
    private String pendingLvlExamYn;
    private String pendingStartTime;
    private String pendingEndTime;
    private String pendingScore;



    /**
     * Uploads every queued exam, not only the current one, and rewrites the queue with the entries
     * that did not succeed. onPostExecute chooses the message from response and
     * isCurrentExamSynced and then returns to MainActivity.
     */
    public class SaveMCQDataTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = new ProgressDialog(context);
            progDailog.setMessage("Loading...");
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.setIndeterminate(false);
            progDailog.show();
        }

        /**
         * Runs off the UI thread. response ends as "SUCCESS" only when every queued entry
         * uploaded, and as "FAILURE" when any failed, the queue is missing, or an exception
         * occurred.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Reset before the loop so only an upload in this run can mark the current exam as
                // synced.
                isCurrentExamSynced = false;

                SharedPreferences sharedPreferences = getSharedPreferences("exams", MODE_PRIVATE);


                // ALL EXAMS TO BE SYNC
                String examsToBeSync = sharedPreferences.getString("examsToBeSync", null);

                // No queue at all, for example when it was cleared between saving and upload,
                // counts as failure.
                if (examsToBeSync != null) {
                    ArrayList<String> examsToBeSyncArrayList;
                    ArrayList<String> finalExamsToBeSyncArrayList = null;
                    Type listOfString = new TypeToken<List<String>>() {}.getType();

                    Gson gson = new Gson();
                    examsToBeSyncArrayList = gson.fromJson(examsToBeSync, listOfString);
                    // Parsed twice so that successful entries can be removed from the second list
                    // while the loop walks the untouched first one.
                    finalExamsToBeSyncArrayList = gson.fromJson(examsToBeSync, listOfString);

                    int successCount = 0;

                    for (int i = 0; i < examsToBeSyncArrayList.size(); i++) {
                        // Fields are split on '#' and read by fixed position, matching the order
                        // in which showResultDialog joins them; the trailing exam and subject
                        // names at 17 and 18 are ignored.
                        String[] currentExamDetails = examsToBeSyncArrayList.get(i).split("#");
                        String myCurrentExamDetailsString = examsToBeSyncArrayList.get(i);

                        pendingOrgId = currentExamDetails[0];
                        pendingInsId = currentExamDetails[1];
                        pendingDscId = currentExamDetails[2];
                        pendingStdId = currentExamDetails[3];
                        pendingQphId = currentExamDetails[4];
                        pendingStuId = currentExamDetails[5];
                        pendingSubId = currentExamDetails[6];
                        pendingQprId = currentExamDetails[7];
                        pendingExamTime = currentExamDetails[8];
                        pendingQuesAnsArray = currentExamDetails[9];
                        pendingAyrYear = currentExamDetails[10];
                        pendingExmId = currentExamDetails[11];
                        pendingDivId = currentExamDetails[12];
                        pendingLvlExamYn = currentExamDetails[13];
                        pendingStartTime = currentExamDetails[14];
                        pendingEndTime = currentExamDetails[15];
                        pendingScore = currentExamDetails[16];



                        // The stored answer sheet JSON is parsed back into AnswerSheetData
                        // objects.
                        Type listOfObject = new TypeToken<List<AnswerSheetData>>() {
                        }.getType();

                        Gson gson2 = new Gson();
                        ArrayList<AnswerSheetData> answerSheetDataArrayList = gson2.fromJson(pendingQuesAnsArray, listOfObject);

                        // Before upload each choseAnswer is replaced by ansId, so an unanswered
                        // question sends "null" and an answered one sends its option id.
                        for (AnswerSheetData answerSheetData : answerSheetDataArrayList) {
                            answerSheetData.setChoseAnswer(answerSheetData.getAnsId());
                        }

                        // GET JSON STRING
                        String answerSheetJson = gson.toJson(answerSheetDataArrayList);





                        // Sends one exam's fields to the server; the reply is treated as text to
                        // search for "SUCCESS".
                        String saveMCQs = util.saveMCQsAnswers(pendingOrgId, pendingInsId, pendingDscId, pendingStdId, pendingQphId,
                                pendingStuId, pendingSubId, pendingQprId, pendingExamTime, answerSheetJson, pendingAyrYear,
                                pendingExmId, pendingDivId, pendingLvlExamYn, pendingStartTime, pendingEndTime, pendingScore);


                        // A reply containing "SUCCESS" in any letter case counts the entry as
                        // uploaded.
                        if (saveMCQs != null && saveMCQs.toUpperCase().contains("SUCCESS")) {
                            successCount++;

                            // List.remove(Object) drops only the first equal string, so two
                            // identical queued entries need two successful uploads to leave the
                            // queue.
                            finalExamsToBeSyncArrayList.remove(myCurrentExamDetailsString);

                            // Compared with the entry this session queued, so the current exam's
                            // own upload can be reported even when older ones fail.
                            if (myCurrentExamDetailsString.equals(currentExamDataString)) {
                                isCurrentExamSynced = true;
                            }
                        }
                    }


                    // Example: 3 queued and 3 uploaded gives SUCCESS; 3 queued and 2 uploaded
                    // gives FAILURE and saves the single remaining entry back as the new queue.
                    if (successCount == examsToBeSyncArrayList.size()) { // ALL EXAMS ARE SYNCED OK
                        response = "SUCCESS";
                    } else { // REMAINING EXAMS ARE YET TO BE SYNCED
                        response = "FAILURE";


                        String json = gson.toJson(finalExamsToBeSyncArrayList);

                        sharedPreferences.edit().putString("examsToBeSync", json).commit();
                    }
                } else {
                    response = "FAILURE";
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception leaves the stored queue untouched unless the rewrite above already
                // happened.
                response = "FAILURE";
            }

            return null;
        }

        /**
         * Dismisses the spinner, then reports success, partial success for this exam, or a
         * local-save notice; every branch ends by bringing MainActivity forward with CLEAR_TOP.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                if (progDailog != null) {
                    progDailog.dismiss();
                }

                if (response.equals("SUCCESS")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("exams", MODE_PRIVATE);
                    // Writing null for the key removes it from SharedPreferences, so the next
                    // showResultDialog starts a new queue.
                    sharedPreferences.edit().putString("examsToBeSync", null).commit();

                    Toast.makeText(context, "Data successfully stored into the database.", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(MCQActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // Other queued exams may still be pending, but this exam's entry reached the
                    // server.
                    if (isCurrentExamSynced) {
                        Toast.makeText(context, "Marks successfully synced.", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(MCQActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // This exam's entry is still in the queue, so the user is told it will
                        // sync later.
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setMessage("Couldn't reach server at the moment. Your Marks have been saved locally. It will get synced with the server later.")
                                .setCancelable(false)
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        Intent intent = new Intent(MCQActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
