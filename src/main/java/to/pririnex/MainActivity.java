/*
 * Main screen with two tabs that switch between an upload form fragment and an upload manager
 * fragment in the same container. It connects the fragments to FBController. The form's submit and
 * list-fetch requests come in through uploadfragment.onVideoUpload and are passed on with the
 * upload manager as the progress listener and the form as the login and fetch listener. Upload
 * count changes can arrive on any thread, so they are posted to a Handler that updates a badge on
 * the second tab. The activity also publishes itself in a static field for FBController and loads
 * an interstitial ad that is shown at most once.
 */
package to.pririnex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileNotFoundException;
import java.util.List;

import notification.privacy.com.privacynotification.Privacy;

public class MainActivity extends ActionBarActivity implements ActionBar.TabListener,uploadfragment.onVideoUpload,uploadmanager.onUploadCounts
{
	private InterstitialAd interstitial;
	private uploadfragment uploaddialog;
	private uploadmanager uploadmanagerdialog;
	private FBController fbcontroller;	
	/**
	 * Set to true once the ad is shown and never reset, so each activity instance shows at most
	 * one interstitial.
	 */
	private boolean adshow;
	@Override
	public void onBackPressed() {		
		super.onBackPressed();
	}
	/**
	 * Shows the ad only if it is loaded, has not been shown yet, and the app's process is in the
	 * foreground.
	 */
	public void showInterstitial(){
		if(!adshow && interstitial.isLoaded()){
			if(isAppOnForeground(this)){
				adshow = true;
				interstitial.show();
			}
		}
	}
	
	 /**
	  * Scans the running processes for one whose name equals the package name and whose importance
	  * is foreground. A null process list counts as not in the foreground.
	  */
	 private boolean isAppOnForeground(Context context) {
	        ActivityManager activityManager = (ActivityManager) context
	                .getSystemService(Context.ACTIVITY_SERVICE);
	        List<RunningAppProcessInfo> appProcesses = activityManager
	                .getRunningAppProcesses();
	        if (appProcesses == null) {
	            return false;
	        }
	        final String packageName = context.getPackageName();
	        for (RunningAppProcessInfo appProcess : appProcesses) {
	            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
	                    && appProcess.processName.equals(packageName)) {
	                return true;
	            }
	        }
	        return false;
	    }

	
	/**
	 * Static handle that FBController uses for its context, its string lookups and its UI-thread
	 * posts.
	 */
	public static MainActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Assigned before super.onCreate, so it is already set while fragments are restored.
		MainActivity.instance = this;
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
		// A recreated activity gets its fragments back from the saved state and keeps those, so
		// no second pair is added over them.
		uploaddialog = savedInstanceState == null ? new uploadfragment() : (uploadfragment)getSupportFragmentManager().findFragmentByTag("upload");
		uploadmanagerdialog = savedInstanceState == null ? new uploadmanager() : (uploadmanager)getSupportFragmentManager().findFragmentByTag("uploadmanager");
		// Registered on every creation, whether the fragment is new or restored, so count
		// callbacks reach the current activity.
		uploadmanagerdialog.setOnCountListener(this);

	    final ActionBar ab = getSupportActionBar();
	    ab.addTab(ab.newTab().setText(R.string.upload).setTabListener(this));	    
	    ab.addTab(ab.newTab().setText(R.string.uploadmanager).setTabListener(this));	    
	    // This custom view holds the uploadcounts text that MessageHandler updates.
	    View tabtext = getLayoutInflater().inflate(R.layout.righttab, null);
	    ab.getTabAt(1).setCustomView(tabtext);
	    // The tab view's layout params may be of either class, and both branches apply the same
	    // vertical centering.
	    if (tabtext.getLayoutParams() instanceof LinearLayout.LayoutParams) {
	        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)tabtext.getLayoutParams();
	        param.gravity = Gravity.CENTER_VERTICAL;
	        tabtext.setLayoutParams(param);
	    } else {
	    	LinearLayoutCompat.LayoutParams param = (LinearLayoutCompat.LayoutParams)tabtext.getLayoutParams();
	    	param.gravity = Gravity.CENTER_VERTICAL;
	        tabtext.setLayoutParams(param);
	    }   	    
	    ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

	    
	    FragmentManager fm = getSupportFragmentManager();
       
	    FragmentTransaction ft = fm.beginTransaction();
	    // Fragments are added only on a fresh start. A restored activity commits an empty
	    // transaction.
	    if (savedInstanceState == null) {
	    	ft.add(R.id.fragment, uploaddialog, "upload");
	    	ft.add(R.id.fragment, uploadmanagerdialog, "uploadmanager");
	    }
	    ft.commit();	    		
	    fbcontroller = new FBController();
	    uploaddialog.setOnVideoUpload(this);
	    interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-1349533540846609/5005354778");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		
		Privacy.init(this, R.string.app_name,1);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fbcontroller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}
	/**
	 * Both fragments share one container, so the one that is not selected is hidden in the same
	 * transaction the tab bar supplies.
	 */
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		switch(tab.getPosition()){
		case 0:
			ft.hide(uploadmanagerdialog);
			ft.show(uploaddialog);
			break;
		case 1:
			ft.hide(uploaddialog);
			ft.show(uploadmanagerdialog);
			break;
		}
	}
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {		
	}
	@Override
	public void onDestroy(){		
		// Paired with the Privacy.init call in onCreate.
		Privacy.destroy();
		super.onDestroy();
	}
	@Override
	public void onSubmitVideo(String graphpath,String path,String title, String description,String privacy,String accesstoken) {
		try {
			fbcontroller.UploadVideo(graphpath,path,title, description,privacy,uploadmanagerdialog,uploaddialog,accesstoken);
		} catch (FileNotFoundException e) {		
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Message codes for MessageHandler; they only need to differ from each other.
	 */
	private static int COUNT_UP=2,COUNT_DOWN=4;
	/**
	 * Changed only inside MessageHandler on the main thread, so no locking is needed.
	 */
	private int counts;
	@Override
	public void onCountUp() {
		MessageHandler.sendEmptyMessage(COUNT_UP);
	}
	@Override
	public void onCountDown() {
		MessageHandler.sendEmptyMessage(COUNT_DOWN);		
	}
	
	/**
	 * Created with the activity on the main thread, so its messages are handled there.
	 */
	private Handler MessageHandler = new Handler(){		
		public void handleMessage(Message msg){
			if(msg.what == COUNT_UP){				
				counts++;
				ActionBar ab = getSupportActionBar();								
				View view = ab.getTabAt(1).getCustomView();
				TextView textview = (TextView)view.findViewById(R.id.uploadcounts);
				textview.setVisibility(View.VISIBLE);
				textview.setText(Integer.toString(counts));
			}
			else if(msg.what == COUNT_DOWN){				
				// Two count-ups followed by one count-down show "1"; a further count-down brings
				// the count to 0, which hides the badge instead of showing "0".
				counts--;
				ActionBar ab = getSupportActionBar();								
				View view = ab.getTabAt(1).getCustomView();
				TextView textview = (TextView)view.findViewById(R.id.uploadcounts);
				if(counts == 0)textview.setVisibility(View.GONE);
				else textview.setText(Integer.toString(counts));
			}
		}
	};
	@Override
	public void onGetGroup() {
		fbcontroller.getGroups(uploaddialog);	
	}
	@Override
	public void onGetPages() {
		fbcontroller.getPages(uploaddialog);
	}
	
	@Override
	public void onGetFriends() {
		fbcontroller.getFriends(uploaddialog);
	}
}
