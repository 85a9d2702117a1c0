/*
 * Lists fifteen chapter headers, each expanding into its exercise PDFs, and opens a tapped
 * exercise in OpenPdf by passing its relative path and display name. A Download button starts
 * DownloadFilesJob, which fetches 57 PDFs in the background into external storage under
 * mainFolderName and skips any file already present. The same 57 relative paths appear three
 * times: in prepareListData, allFilesExist and the arguments built in onClick, so they must stay
 * in step. The job and the button share asyncTaskStatus, and downloadButtonView reads it together
 * with allFilesExist to set the button's text and whether it is enabled. Write access to storage
 * is requested at startup and again when a tap or a download needs it.
 */
package com.sollenia.cbsesolutionsclass7maths;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sollenia.cbsesolutionsclass7maths.ads.AdManager;
import com.sollenia.cbsesolutionsclass7maths.model.Chapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click listener, so onClick picks the download button out by view id.
 */
public class CBSESolutionsForClass7Maths extends AppCompatActivity implements View.OnClickListener {
    private ExpandableListView expListView;
    /**
     * Group positions in the list are the indexes of this list, so the order of the add calls
     * fixes the order shown.
     */
    private List<String> listDataHeader;
    /**
     * Keyed by header text, so every header must be unique; a repeated header would replace the
     * earlier chapter's children in the map.
     */
    private HashMap<String, List<Chapter>> listDataChild;
    private ExpandableListAdapter listAdapter;
    private AdView mAdView;
    private AdRequest adRequest;
    private Button btnDownload;
    /**
     * Appended to the external storage directory path, which carries no trailing separator, so the
     * leading slash is needed to form a child path.
     */
    private String mainFolderName = "/CBSE Solutions/Maths-7";
    /**
     * onRequestPermissionsResult only reacts to results that carry this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Starts empty, so a new activity instance treats no job as running; doInBackground sets it to
     * "inProgress" and onPostExecute sets it to "completed".
     */
    private String asyncTaskStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call below, or they return null.
        setContentView(R.layout.cbse_solutions_for_class_7_maths);
        //request permission to access external storage in runtime for OS Marshmallow
        isStoragePermissionGranted();
        // get the listview
        expListView = findViewById(R.id.expListView);
        // preparing list data
        prepareListData();
        // The button must be found before downloadButtonView runs further down, because that
        // method sets its text and enabled state.
        btnDownload = findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(this);
        // Built only after prepareListData, because the adapter is handed the two collections that
        // method fills.
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        // setting list adapter
        expListView.setAdapter(listAdapter);
        //Show the state of the Download button depending on existence of files
        downloadButtonView();
        // Create an ad.
        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves the click unhandled, so the list still expands or
                // collapses the group by itself.
                return false;
            }
        });
        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // From API level M on, storage access is a runtime grant, so it is checked on each
                // tap; older levels grant it at install and open the file directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //If the device has not granted the permission and requests the user for permission
                    //then the following code executes
                    if (!checkPermission()) {
                        // The tap itself is dropped here; once permission is granted the user has
                        // to tap the exercise again.
                        Toast.makeText(getApplicationContext(), "Permission to access external storage is required. Please grant the permission to the app.", Toast.LENGTH_LONG).show();

                        requestPermission();
                    } else {
                        // Starts a new Intent to open PDF.
                        Intent inte = new Intent();
                        // The child is found in two steps: group position to header text, then
                        // header text to its list, then the child position within that list. Both
                        // extras go on the same Intent, whose target is OpenPdf.
                        inte.setClass(getApplicationContext(), OpenPdf.class).putExtra("subfilePath", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getFilePath());
                        inte.setClass(getApplicationContext(), OpenPdf.class).putExtra("fileDisplayName", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getFileDisplayName());

                        startActivity(inte);
                    }
                }
                //if OS of the device is older than Marshmallow then the following code executes
                else {
                    //Starts a new Intent to open PDF.
                    Intent inte = new Intent();
                    inte.setClass(getApplicationContext(), OpenPdf.class).putExtra("subfilePath", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getFilePath());
                    inte.setClass(getApplicationContext(), OpenPdf.class).putExtra("fileDisplayName", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getFileDisplayName());
                    startActivity(inte);
                }
                // False reports the child click as not consumed by this listener.
                return false;
            }
        });
    }
    //Add chapter names as group names and all files associated with each chapter as child

    private void prepareListData() {
        // Fresh collections each call, so calling this again rebuilds the data rather than adding
        // to it.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<Chapter>>();
        // Adding header data
        listDataHeader.add("Chapter 1: Integers");
        listDataHeader.add("Chapter 2: Fractions and Decimals");
        listDataHeader.add("Chapter 3: Data Handling");
        listDataHeader.add("Chapter 4: Simple Equations");
        listDataHeader.add("Chapter 5: Lines and Angles");
        listDataHeader.add("Chapter 6: The Triangles and its Properties");
        listDataHeader.add("Chapter 7: Congruence of Triangles");
        listDataHeader.add("Chapter 8: Comparing Quantities");
        listDataHeader.add("Chapter 9: Rational Numbers");
        listDataHeader.add("Chapter 10: Practical Geometry");
        listDataHeader.add("Chapter 11: Perimeter and Area");
        listDataHeader.add("Chapter 12: Algebraic Expressions");
        listDataHeader.add("Chapter 13: Exponents and Powers");
        listDataHeader.add("Chapter 14: Symmetry");
        listDataHeader.add("Chapter 15: Visualising Solid Shapes");
        // Adding child data
        List<Chapter> ch1 = new ArrayList<Chapter>();
        // Each path uses "@" to split the chapter subfolder from the file name, the same format
        // checked in allFilesExist and downloaded in onClick.
        ch1.add(new Chapter("/ch1@/1.1_ver_1.pdf", "Exercise 1.1"));
        ch1.add(new Chapter("/ch1@/1.2_ver_1.pdf", "Exercise 1.2"));
        ch1.add(new Chapter("/ch1@/1.3_ver_1.pdf", "Exercise 1.3"));
        ch1.add(new Chapter("/ch1@/1.4_ver_1.pdf", "Exercise 1.4"));

        List<Chapter> ch2 = new ArrayList<Chapter>();
        ch2.add(new Chapter("/ch2@/2.1_ver_1.pdf", "Exercise 2.1"));
        ch2.add(new Chapter("/ch2@/2.2_ver_1.pdf", "Exercise 2.2"));
        ch2.add(new Chapter("/ch2@/2.3_ver_1.pdf", "Exercise 2.3"));
        ch2.add(new Chapter("/ch2@/2.4_ver_1.pdf", "Exercise 2.4"));
        ch2.add(new Chapter("/ch2@/2.5_ver_1.pdf", "Exercise 2.5"));
        ch2.add(new Chapter("/ch2@/2.6_ver_1.pdf", "Exercise 2.6"));
        ch2.add(new Chapter("/ch2@/2.7_ver_1.pdf", "Exercise 2.7"));

        List<Chapter> ch3 = new ArrayList<Chapter>();
        ch3.add(new Chapter("/ch3@/3.1_ver_1.pdf", "Exercise 3.1"));
        ch3.add(new Chapter("/ch3@/3.2_ver_1.pdf", "Exercise 3.2"));
        ch3.add(new Chapter("/ch3@/3.3_ver_1.pdf", "Exercise 3.3"));
        ch3.add(new Chapter("/ch3@/3.4_ver_1.pdf", "Exercise 3.4"));
        List<Chapter> ch4 = new ArrayList<Chapter>();
        ch4.add(new Chapter("/ch4@/4.1_ver_1.pdf", "Exercise 4.1"));
        ch4.add(new Chapter("/ch4@/4.2_ver_1.pdf", "Exercise 4.2"));
        ch4.add(new Chapter("/ch4@/4.3_ver_1.pdf", "Exercise 4.3"));
        ch4.add(new Chapter("/ch4@/4.4_ver_1.pdf", "Exercise 4.4"));
        List<Chapter> ch5 = new ArrayList<Chapter>();
        ch5.add(new Chapter("/ch5@/5.1_ver_1.pdf", "Exercise 5.1"));
        ch5.add(new Chapter("/ch5@/5.2_ver_1.pdf", "Exercise 5.2"));
        List<Chapter> ch6 = new ArrayList<Chapter>();
        ch6.add(new Chapter("/ch6@/6.1_ver_1.pdf", "Exercise 6.1"));
        ch6.add(new Chapter("/ch6@/6.2_ver_1.pdf", "Exercise 6.2"));
        ch6.add(new Chapter("/ch6@/6.3_ver_1.pdf", "Exercise 6.3"));
        ch6.add(new Chapter("/ch6@/6.4_ver_1.pdf", "Exercise 6.4"));
        ch6.add(new Chapter("/ch6@/6.5_ver_1.pdf", "Exercise 6.5"));
        List<Chapter> ch7 = new ArrayList<Chapter>();
        ch7.add(new Chapter("/ch7@/7.1_ver_1.pdf", "Exercise 7.1"));
        ch7.add(new Chapter("/ch7@/7.2_ver_1.pdf", "Exercise 7.2"));
        List<Chapter> ch8 = new ArrayList<Chapter>();
        ch8.add(new Chapter("/ch8@/8.1_ver_1.pdf", "Exercise 8.1"));
        ch8.add(new Chapter("/ch8@/8.2_ver_1.pdf", "Exercise 8.2"));
        ch8.add(new Chapter("/ch8@/8.3_ver_1.pdf", "Exercise 8.3"));
        List<Chapter> ch9 = new ArrayList<Chapter>();
        ch9.add(new Chapter("/ch9@/9.1_ver_1.pdf", "Exercise 9.1"));
        ch9.add(new Chapter("/ch9@/9.2_ver_1.pdf", "Exercise 9.2"));
        List<Chapter> ch10 = new ArrayList<Chapter>();
        ch10.add(new Chapter("/ch10@/10.1_ver_1.pdf", "Exercise 10.1"));
        ch10.add(new Chapter("/ch10@/10.2_ver_1.pdf", "Exercise 10.2"));
        ch10.add(new Chapter("/ch10@/10.3_ver_1.pdf", "Exercise 10.3"));
        ch10.add(new Chapter("/ch10@/10.4_ver_1.pdf", "Exercise 10.4"));
        ch10.add(new Chapter("/ch10@/10.5_ver_1.pdf", "Exercise 10.5"));
        ch10.add(new Chapter("/ch10@/10.misc_ver_1.pdf", "Miscellaneous Exercise 10"));
        List<Chapter> ch11 = new ArrayList<Chapter>();
        ch11.add(new Chapter("/ch11@/11.1_ver_1.pdf", "Exercise 11.1"));
        ch11.add(new Chapter("/ch11@/11.2_ver_1.pdf", "Exercise 11.2"));
        ch11.add(new Chapter("/ch11@/11.3_ver_1.pdf", "Exercise 11.3"));
        ch11.add(new Chapter("/ch11@/11.4_ver_1.pdf", "Exercise 11.4"));
        List<Chapter> ch12 = new ArrayList<Chapter>();
        ch12.add(new Chapter("/ch12@/12.1_ver_1.pdf", "Exercise 12.1"));
        ch12.add(new Chapter("/ch12@/12.2_ver_1.pdf", "Exercise 12.2"));
        ch12.add(new Chapter("/ch12@/12.3_ver_1.pdf", "Exercise 12.3"));
        ch12.add(new Chapter("/ch12@/12.4_ver_1.pdf", "Exercise 12.4"));
        List<Chapter> ch13 = new ArrayList<Chapter>();
        ch13.add(new Chapter("/ch13@/13.1_ver_1.pdf", "Exercise 13.1"));
        ch13.add(new Chapter("/ch13@/13.2_ver_1.pdf", "Exercise 13.2"));
        ch13.add(new Chapter("/ch13@/13.3_ver_1.pdf", "Exercise 13.3"));
        List<Chapter> ch14 = new ArrayList<Chapter>();
        ch14.add(new Chapter("/ch14@/14.1_ver_1.pdf", "Exercise 14.1"));
        ch14.add(new Chapter("/ch14@/14.2_ver_1.pdf", "Exercise 14.2"));
        ch14.add(new Chapter("/ch14@/14.3_ver_1.pdf", "Exercise 14.3"));
        List<Chapter> ch15 = new ArrayList<Chapter>();
        ch15.add(new Chapter("/ch15@/15.1_ver_1.pdf", "Exercise 15.1"));
        ch15.add(new Chapter("/ch15@/15.2_ver_1.pdf", "Exercise 15.2"));
        ch15.add(new Chapter("/ch15@/15.3_ver_1.pdf", "Exercise 15.3"));
        ch15.add(new Chapter("/ch15@/15.4_ver_1.pdf", "Exercise 15.4"));
        // Indexes 0 to 14 follow the order of the fifteen header add calls above, so each header
        // gets the list of its own chapter.
        listDataChild.put(listDataHeader.get(0), ch1); // Header, Child data
        listDataChild.put(listDataHeader.get(1), ch2);
        listDataChild.put(listDataHeader.get(2), ch3);
        listDataChild.put(listDataHeader.get(3), ch4);
        listDataChild.put(listDataHeader.get(4), ch5);
        listDataChild.put(listDataHeader.get(5), ch6);
        listDataChild.put(listDataHeader.get(6), ch7);
        listDataChild.put(listDataHeader.get(7), ch8);
        listDataChild.put(listDataHeader.get(8), ch9);
        listDataChild.put(listDataHeader.get(9), ch10);
        listDataChild.put(listDataHeader.get(10), ch11);
        listDataChild.put(listDataHeader.get(11), ch12);
        listDataChild.put(listDataHeader.get(12), ch13);
        listDataChild.put(listDataHeader.get(13), ch14);
        listDataChild.put(listDataHeader.get(14), ch15);
    }

    //Code to check runtime permission for usability with OS Marshmallow
    public void isStoragePermissionGranted() {
        // Below API level M nothing is asked, since the permission comes with the install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermission();
            }
        }
    }
    //Checking permission to write to external storage
    private boolean checkPermission() {
        // The result is either PERMISSION_GRANTED or PERMISSION_DENIED; only the first counts as
        // true.
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    //Requesting permission if permission is not granted.
    private void requestPermission() {
        // The request runs asynchronously and shows the system dialog; its outcome arrives later
        // in onRequestPermissionsResult with code 1.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }
    //Actions performed as result of granting/not granting permission by the user
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant only logs; the user repeats the tap or download that needed it.
                    Log.d("Permission", "Permission Granted, Now you can use external storage.");
                } else {
                    Log.d("Permission", "Permission Denied, You cannot use external storage.");
                    Toast.makeText(getApplicationContext(), "Permission to access external storage is required. Please grant the permission to the app.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    //To check if all files exist on user's external memory

    private boolean allFilesExist() {
        // Starts true and only turns false on the first missing file or on an exception, so the
        // result is true only when all 57 files are found.
        boolean fileExists = true;
        String[] listOfFiles = new String[]{"/ch1@/1.1_ver_1.pdf", "/ch1@/1.2_ver_1.pdf", "/ch1@/1.3_ver_1.pdf", "/ch1@/1.4_ver_1.pdf", "/ch2@/2.1_ver_1.pdf",
                "/ch2@/2.2_ver_1.pdf", "/ch2@/2.3_ver_1.pdf", "/ch2@/2.4_ver_1.pdf", "/ch2@/2.5_ver_1.pdf", "/ch2@/2.6_ver_1.pdf",
                "/ch2@/2.7_ver_1.pdf", "/ch3@/3.1_ver_1.pdf", "/ch3@/3.2_ver_1.pdf", "/ch3@/3.3_ver_1.pdf", "/ch3@/3.4_ver_1.pdf",
                "/ch4@/4.1_ver_1.pdf", "/ch4@/4.2_ver_1.pdf", "/ch4@/4.3_ver_1.pdf", "/ch4@/4.4_ver_1.pdf", "/ch5@/5.1_ver_1.pdf",
                "/ch5@/5.2_ver_1.pdf", "/ch6@/6.1_ver_1.pdf", "/ch6@/6.2_ver_1.pdf", "/ch6@/6.3_ver_1.pdf", "/ch6@/6.4_ver_1.pdf",
                "/ch6@/6.5_ver_1.pdf", "/ch7@/7.1_ver_1.pdf", "/ch7@/7.2_ver_1.pdf", "/ch8@/8.1_ver_1.pdf", "/ch8@/8.2_ver_1.pdf",
                "/ch8@/8.3_ver_1.pdf", "/ch9@/9.1_ver_1.pdf", "/ch9@/9.2_ver_1.pdf", "/ch10@/10.1_ver_1.pdf", "/ch10@/10.2_ver_1.pdf",
                "/ch10@/10.3_ver_1.pdf", "/ch10@/10.4_ver_1.pdf", "/ch10@/10.5_ver_1.pdf", "/ch10@/10.misc_ver_1.pdf", "/ch11@/11.1_ver_1.pdf",
                "/ch11@/11.2_ver_1.pdf", "/ch11@/11.3_ver_1.pdf", "/ch11@/11.4_ver_1.pdf", "/ch12@/12.1_ver_1.pdf", "/ch12@/12.2_ver_1.pdf",
                "/ch12@/12.3_ver_1.pdf", "/ch12@/12.4_ver_1.pdf", "/ch13@/13.1_ver_1.pdf", "/ch13@/13.2_ver_1.pdf", "/ch13@/13.3_ver_1.pdf",
                "/ch14@/14.1_ver_1.pdf", "/ch14@/14.2_ver_1.pdf", "/ch14@/14.3_ver_1.pdf", "/ch15@/15.1_ver_1.pdf", "/ch15@/15.2_ver_1.pdf",
                "/ch15@/15.3_ver_1.pdf", "/ch15@/15.4_ver_1.pdf"};
        try {
            for (int i = 0; i < listOfFiles.length; i++) {
                // For "/ch1@/1.1_ver_1.pdf" the split gives "/ch1" as the subfolder and
                // "/1.1_ver_1.pdf" as the file name.
                String[] mainString = listOfFiles[i].split("@");
                String subFolderName = mainString[0];
                String fileName = mainString[1];
                // For that entry the path is the external storage directory followed by "/CBSE
                // Solutions/Maths-7/ch1/1.1_ver_1.pdf".
                String filePath = Environment.getExternalStorageDirectory() + mainFolderName + subFolderName + fileName;
                File newFile = new File(filePath);
                if (!newFile.exists()) {
                    fileExists = false;
                    // One missing file settles the answer, so the remaining checks are skipped.
                    break;
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            // Any error while checking counts as files missing, which leaves the download button
            // enabled.
            fileExists = false;
        }
        return fileExists;
    }
    //Download files whenever user clicks on Download Files button.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDownload:
                // A fresh task is built on each click, because one AsyncTask instance can only be
                // executed once.
                DownloadFilesJob job = new DownloadFilesJob();
                // The first argument is how many entries follow, here 57, and doInBackground reads
                // params[1] through params[57], so the count must equal the number of entries.
                // Each entry is subfolder@file name@address, split on "@", so the address must not
                // hold an "@" itself.
                job.execute("57", "/ch1@/1.1_ver_1.pdf@https://files.example/s/1.1_ver_1.pdf?dl=1",
                        "/ch1@/1.2_ver_1.pdf@https://files.example/s/1.2_ver_1.pdf?dl=1",
                        "/ch1@/1.3_ver_1.pdf@https://files.example/s/1.3_ver_1.pdf?dl=1",
                        "/ch1@/1.4_ver_1.pdf@https://files.example/s/1.4_ver_1.pdf?dl=1",
                        "/ch2@/2.1_ver_1.pdf@https://files.example/s/2.1_ver_1.pdf?dl=1",
                        "/ch2@/2.2_ver_1.pdf@https://files.example/s/2.2_ver_1.pdf?dl=1",
                        "/ch2@/2.3_ver_1.pdf@https://files.example/s/2.3_ver_1.pdf?dl=1",
                        "/ch2@/2.4_ver_1.pdf@https://files.example/s/2.4_ver_1.pdf?dl=1",
                        "/ch2@/2.5_ver_1.pdf@https://files.example/s/2.5_ver_1.pdf?dl=1",
                        "/ch2@/2.6_ver_1.pdf@https://files.example/s/2.6_ver_1.pdf?dl=1",
                        "/ch2@/2.7_ver_1.pdf@https://files.example/s/2.7_ver_1.pdf?dl=1",
                        "/ch3@/3.1_ver_1.pdf@https://files.example/s/3.1_ver_1.pdf?dl=1",
                        "/ch3@/3.2_ver_1.pdf@https://files.example/s/3.2_ver_1.pdf?dl=1",
                        "/ch3@/3.3_ver_1.pdf@https://files.example/s/3.3_ver_1.pdf?dl=1",
                        "/ch3@/3.4_ver_1.pdf@https://files.example/s/3.4_ver_1.pdf?dl=1",
                        "/ch4@/4.1_ver_1.pdf@https://files.example/s/4.1_ver_1.pdf?dl=1",
                        "/ch4@/4.2_ver_1.pdf@https://files.example/s/4.2_ver_1.pdf?dl=1",
                        "/ch4@/4.3_ver_1.pdf@https://files.example/s/4.3_ver_1.pdf?dl=1",
                        "/ch4@/4.4_ver_1.pdf@https://files.example/s/4.4_ver_1.pdf?dl=1",
                        "/ch5@/5.1_ver_1.pdf@https://files.example/s/5.1_ver_1.pdf?dl=1",
                        "/ch5@/5.2_ver_1.pdf@https://files.example/s/5.2_ver_1.pdf?dl=1",
                        "/ch6@/6.1_ver_1.pdf@https://files.example/s/6.1_ver_1.pdf?dl=1",
                        "/ch6@/6.2_ver_1.pdf@https://files.example/s/6.2_ver_1.pdf?dl=1",
                        "/ch6@/6.3_ver_1.pdf@https://files.example/s/6.3_ver_1.pdf?dl=1",
                        "/ch6@/6.4_ver_1.pdf@https://files.example/s/6.4_ver_1.pdf?dl=1",
                        "/ch6@/6.5_ver_1.pdf@https://files.example/s/6.5_ver_1.pdf?dl=1",
                        "/ch7@/7.1_ver_1.pdf@https://files.example/s/7.1_ver_1.pdf?dl=1",
                        "/ch7@/7.2_ver_1.pdf@https://files.example/s/7.2_ver_1.pdf?dl=1",
                        "/ch8@/8.1_ver_1.pdf@https://files.example/s/8.1_ver_1.pdf?dl=1",
                        "/ch8@/8.2_ver_1.pdf@https://files.example/s/8.2_ver_1.pdf?dl=1",
                        "/ch8@/8.3_ver_1.pdf@https://files.example/s/8.3_ver_1.pdf?dl=1",
                        "/ch9@/9.1_ver_1.pdf@https://files.example/s/9.1_ver_1.pdf?dl=1",
                        "/ch9@/9.2_ver_1.pdf@https://files.example/s/9.2_ver_1.pdf?dl=1",
                        "/ch10@/10.1_ver_1.pdf@https://files.example/s/10.1_ver_1.pdf?dl=1",
                        "/ch10@/10.2_ver_1.pdf@https://files.example/s/10.2_ver_1.pdf?dl=1",
                        "/ch10@/10.3_ver_1.pdf@https://files.example/s/10.3_ver_1.pdf?dl=1",
                        "/ch10@/10.4_ver_1.pdf@https://files.example/s/10.4_ver_1.pdf?dl=1",
                        "/ch10@/10.5_ver_1.pdf@https://files.example/s/10.5_ver_1.pdf?dl=1",
                        "/ch10@/10.misc_ver_1.pdf@https://files.example/s/10.misc_ver_1.pdf?dl=1",
                        "/ch11@/11.1_ver_1.pdf@https://files.example/s/11.1_ver_1.pdf?dl=1",
                        "/ch11@/11.2_ver_1.pdf@https://files.example/s/11.2_ver_1.pdf?dl=1",
                        "/ch11@/11.3_ver_1.pdf@https://files.example/s/11.3_ver_1.pdf?dl=1",
                        "/ch11@/11.4_ver_1.pdf@https://files.example/s/11.4_ver_1.pdf?dl=1",
                        "/ch12@/12.1_ver_1.pdf@https://files.example/s/12.1_ver_1.pdf?dl=1",
                        "/ch12@/12.2_ver_1.pdf@https://files.example/s/12.2_ver_1.pdf?dl=1",
                        "/ch12@/12.3_ver_1.pdf@https://files.example/s/12.3_ver_1.pdf?dl=1",
                        "/ch12@/12.4_ver_1.pdf@https://files.example/s/12.4_ver_1.pdf?dl=1",
                        "/ch13@/13.1_ver_1.pdf@https://files.example/s/13.1_ver_1.pdf?dl=1",
                        "/ch13@/13.2_ver_1.pdf@https://files.example/s/13.2_ver_1.pdf?dl=1",
                        "/ch13@/13.3_ver_1.pdf@https://files.example/s/13.3_ver_1.pdf?dl=1",
                        "/ch14@/14.1_ver_1.pdf@https://files.example/s/14.1_ver_1.pdf?dl=1",
                        "/ch14@/14.2_ver_1.pdf@https://files.example/s/14.2_ver_1.pdf?dl=1",
                        "/ch14@/14.3_ver_1.pdf@https://files.example/s/14.3_ver_1.pdf?dl=1",
                        "/ch15@/15.1_ver_1.pdf@https://files.example/s/15.1_ver_1.pdf?dl=1",
                        "/ch15@/15.2_ver_1.pdf@https://files.example/s/15.2_ver_1.pdf?dl=1",
                        "/ch15@/15.3_ver_1.pdf@https://files.example/s/15.3_ver_1.pdf?dl=1",
                        "/ch15@/15.4_ver_1.pdf@https://files.example/s/15.4_ver_1.pdf?dl=1"
                );

                break;
        }
    }
    //Downloading files by running a job as an asynchronous task.

    private class DownloadFilesJob extends AsyncTask<String, Void, String> {

        /**
         * Both flags are set on the UI thread in onPreExecute and read later by doInBackground,
         * which does nothing unless both are true.
         */
        boolean permissionGranted;
        boolean isNetworkAvailable;

        @Override
        protected void onPreExecute() {
            permissionGranted = checkPermission();
            isNetworkAvailable = checkNetworkConnection();
            // Disabling the button keeps a second job from being started while this one runs.
            if (permissionGranted && isNetworkAvailable) {
                btnDownload.setText("Downloading Files (In Progress...)");
                btnDownload.setEnabled(false);
            } else {
                // The two checks are independent, so with no network and no permission both
                // messages are shown.
                if (!isNetworkAvailable) {
                    Toast.makeText(getApplicationContext(), "Please enable Network connection to download files.", Toast.LENGTH_LONG).show();
                }
                if (!permissionGranted) {
                    requestPermission();
                    Toast.makeText(getApplicationContext(), "Permission to access external storage is required. Please grant the permission to the app.", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (permissionGranted && isNetworkAvailable) {
                    // The count is parsed from the first argument; a value that is not a number
                    // throws and ends in the "failed" result.
                    int totalFilesToDownload = Integer.parseInt(params[0]);
                    // Set on the background thread so that downloadButtonView, run from onResume
                    // during a download, keeps the button disabled.
                    asyncTaskStatus = "inProgress";
                    for (int i = 1; i <= totalFilesToDownload; i++) {
                        // An entry splits into three parts: subfolder, file name and download
                        // address.
                        String[] mainString = params[i].split("@");
                        String subFolderName = mainString[0];
                        String fileName = mainString[1];
                        URL url = new URL(mainString[2]);
                        //Create Folder if it does not exist.
                        File f = new File(Environment.getExternalStorageDirectory() + mainFolderName + subFolderName);
                        // mkdirs creates the main folder and the chapter subfolder together when
                        // neither exists yet.
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        String filePath = Environment.getExternalStorageDirectory() + mainFolderName + subFolderName + fileName;
                        File newFile = new File(filePath);
                        // Files already on disk are skipped, so a later run only fetches what an
                        // earlier run did not finish.
                        if (!newFile.exists()) {
                            Log.d("FileDownloadOperation", "Downloading File: " + fileName);
                            // The connection opens before any file is written, so a failure here
                            // leaves no new file behind.
                            URLConnection conexion = url.openConnection();
                            conexion.connect();
                            // download the file into a ".part" file, which takes the file's own
                            // name only once it is whole, so a copy cut short is fetched again
                            File partFile = new File(filePath + ".part");
                            // try-with-resources closes both streams, even on an error, before the
                            // rename below runs.
                            try (InputStream input = new BufferedInputStream(url.openStream());
                                 OutputStream output = new FileOutputStream(partFile)) {
                                // Only count bytes are written per pass, since a read can fill
                                // less than the 1024-byte buffer, and -1 marks the end of the
                                // stream.
                                byte data[] = new byte[1024];
                                int count;
                                while ((count = input.read(data)) != -1) {
                                    output.write(data, 0, count);
                                }
                                output.flush();
                            }
                            // Runs after both streams are closed, so the final name only appears
                            // once the whole body has been written.
                            partFile.renameTo(newFile);
                            Log.d("FileDownloadOperation", "Downloaded File: " + fileName);
                        } else {
                            Log.d("FileDownloadOperation", "File Exist In The Directory: " + fileName);
                            continue;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception stops the rest of the list; files finished before it stay on disk,
                // and a leftover ".part" file is truncated and rewritten on the next run.
                Log.e("FileDownloadOperation", "Download failed", e);
                return "failed";
            }
            // onPostExecute only compares against "failed", so any other string means success.
            return "some message";
        }

        @Override
        protected void onPostExecute(String message) {
            // Set even after a failure, so the button is judged again from the files on disk
            // rather than kept in its in-progress state.
            asyncTaskStatus = "completed";
            // The message is never null here, because doInBackground only returns one of two
            // literals.
            if (message.equals("failed")) {
                Toast.makeText(getApplicationContext(), "Download failed. Please try again.", Toast.LENGTH_LONG).show();
            }
            // If every file arrived this shows "All files downloaded" and disables the button;
            // otherwise it re-enables "Download Files" for a retry.
            downloadButtonView();
        }
    }
    //Checking network connection in the device

    private boolean checkNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // treats as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    //Show interstitial ad whenever the activity becomes visible
    @Override
    public void onResume() {
        // The ad comes from AdManager and is only shown when it returns one.
        InterstitialAd mInterstitialAd = AdManager.getAd();
        if (mInterstitialAd != null){
            mInterstitialAd.show();
        }
        // Refreshes the button on each return, so files added or removed while the activity was
        // hidden are reflected.
        downloadButtonView();
        super.onResume();
    }
    // Changes the view of download button depending on the status of files and Async Job.

    private void downloadButtonView() {
        // While a job runs the button stays disabled whatever the files show; only its text
        // changes once all 57 files exist.
        if (asyncTaskStatus.equals("inProgress")) {
            if (allFilesExist()) {
                btnDownload.setText("All files downloaded");
            } else {
                btnDownload.setText("Downloading Files (In Progress...)");
            }
            btnDownload.setEnabled(false);
        } else {
            // With no job running, the button is enabled only while some file is still missing.
            if (allFilesExist()) {
                btnDownload.setText("All files downloaded");
                btnDownload.setEnabled(false);
            } else {
                btnDownload.setText("Download Files");
                btnDownload.setEnabled(true);
            }
        }

    }

    //Show the rate/exit dialog on pressing back button
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the activity directly; the
        // dialog decides.
        exitApp();
    }
    //Alert dialog asking user to give rating on Google Play store or exit the app.

    private void exitApp() {
        // The dialog has three buttons: Cancel only dismisses, while the other two both end the
        // activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(
                this);
        alert.setTitle("RATE US");
        alert.setMessage("Provide feedback and Rate the App! Help us to improve the App.");
        alert.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton("Rate US", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The market scheme opens the store app; if no app handles it, the catch opens the
                // store's web page for the same package instead.
                final Uri uri = Uri.parse("market://details?id=" + getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                dialog.dismiss();
                // The activity finishes after the store is opened, so returning from the store
                // does not bring this screen back.
                finish();
            }
        });
        alert.setNegativeButton("Exit App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The task goes to the background before the activity finishes, so the user lands
                // outside the app.
                moveTaskToBack(true);
                dialog.dismiss();
                finish();
            }
        });
        alert.create();
        // show() displays the dialog built above; the separate create() call before it is not
        // needed for that.
        alert.show();
    }
}
