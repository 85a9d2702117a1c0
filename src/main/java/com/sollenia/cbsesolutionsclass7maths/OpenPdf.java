/*
 * Shows a PDF kept on external storage, found from a "subfilePath" extra of the form folder@file,
 * and loads a banner ad under it. onCreate builds the full path and stops with a toast if the file
 * is absent. Otherwise it sets up vertical, swipeable rendering with this activity as listener.
 * The page-change callback keeps pageNumber and the title in step with the viewer, and the first
 * render fits the page to width.
 */
package com.sollenia.cbsesolutionsclass7maths;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sollenia.cbsesolutionsclass7maths.ads.AdManager;

import java.io.File;

public class OpenPdf extends AppCompatActivity implements OnPageChangeListener, OnRenderListener {
   //Ads
    private AdRequest adRequest;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private PDFView pdfView;
    private int pageNumber = 0;
    private String mainFolderName = "/CBSE Solutions/Maths-7"; //main folder
    private String subfilePath = ""; //subfolder + @ + file name
    private String filePath = "";//fullpath
    private String subFolderName = "";//class folder
    private String fileName = "";//file name inside the subfolder
    private String fileDisplayName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_pdf);

        subfilePath = getIntent().getExtras().getString("subfilePath");
        // The extra must contain an '@', or reading fileAndFolder[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] fileAndFolder = subfilePath.split("@");

        subFolderName = fileAndFolder[0];
        fileName = fileAndFolder[1];

        fileDisplayName = getIntent().getExtras().getString("fileDisplayName");
        setTitle(fileDisplayName);
        pdfView = findViewById(R.id.pdfView);

        pdfView.useBestQuality(true);
        // No separators are added, so both parts must carry their own leading slash:
        // "/Ch1@/ex.pdf" gives "<storage>/CBSE Solutions/Maths-7/Ch1/ex.pdf".
        filePath = Environment.getExternalStorageDirectory() + mainFolderName + subFolderName + fileName;

        File file = null;
        Uri uri = Uri.fromFile(new File(filePath));
        try {
            file = new File(filePath);
            // Returning here also skips the ad code below, so a missing file leaves both the
            // viewer and the banner empty.
            if (!file.exists()) {
                Toast.makeText(getApplicationContext(), "File not exist. Please download files on previous screen.", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {

        }

        // pageNumber is still 0 at this point, so the document always opens on its first page.
        pdfView.fromUri(uri)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(pageNumber)
                .onPageChange(OpenPdf.this)
                .onRender(OpenPdf.this)
                .enableAnnotationRendering(false)
                .password("PDF_PASSWORD_PLACEHOLDER")
                .enableAntialiasing(true)
                .load();

        //Start Ad code

        mAdView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();


        mAdView.loadAd(adRequest);

        AdManager adManager = new AdManager(OpenPdf.this, getResources().getString(R.string.interstitial_ad_unit_id));
       // End Ad code

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        // page is zero-based, so page 0 of 12 shows as "Name, Page 1/12".
        setTitle(String.format("%s, Page %s/%s", fileDisplayName, page + 1, pageCount));
    }

    @Override
    public void onInitiallyRendered(int pages, float pageWidth, float pageHeight) {
        // Runs once after the first render, so each page fills the view's width.
        pdfView.fitToWidth();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
