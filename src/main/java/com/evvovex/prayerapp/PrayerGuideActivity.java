/*
 * Shows a prayer guide and a set of in-app screens. At start it loads a remote page into a web
 * view with JavaScript turned on. The options menu item or Up switches to a main layout, where
 * each button replaces the content view with another layout. The current-prayer button uses the
 * clock to pick a weekday prayer string array and a morning or evening season array. It stores
 * both arrays in fields and attaches a three-page pager, whose adapter fills each page from those
 * fields as it builds the page, so the arrays must be set before the pager is built.
 */
package com.evvovex.prayerapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class PrayerGuideActivity extends SherlockActivity {

	/**
	 * Strings of the chosen day's prayer. Index 0 is the title on all three pages, indices 1 to 4
	 * fill the middle page, and indices 7 to 10 fill the last page.
	 */
	private String[] mActivePrayerArray;
	/**
	 * Strings of the chosen season array. Only index 0 (header) and index 1 (text) are read, both
	 * on the first page.
	 */
	private String[] mActiveSeasonArray;

	private int mMorningHourSwitch = 0;
	/**
	 * Boundary hour for morning versus evening. Any HOUR_OF_DAY up to and including 12 counts as
	 * morning, so 12:59 is morning and 13:00 is evening.
	 */
	private int mEveningHourSwitch = 12;
	
	/**
	 * Rebuilds the main screen on each call. setContentView replaces the whole view tree, so every
	 * button listener must be attached again each time. Up is turned off here and turned back on
	 * by each button, so Up from any of those screens comes back here.
	 */
	public void goToMain() {
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);	    
	    setContentView(R.layout.main);
	    
	    Button currentPrayerButton = (Button) findViewById(R.id.mainCurrentPrayerBtn);
	    currentPrayerButton.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 
	    	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		// getCurrentPrayer installs its own layout through changePrayer, so no
	    		// setContentView is needed here.
	    		getCurrentPrayer();
	    	}
	    });
	    
	    Button aboutButton = (Button) findViewById(R.id.mainAboutBtn);
	    aboutButton.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 
	    	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		setContentView(R.layout.about_container);    			
	    	}
	    });

	    Button helpButton = (Button) findViewById(R.id.mainHelpBtn);
	    helpButton.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 
	    	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		setContentView(R.layout.help_container);
	    		// setVersion must follow setContentView, because it looks up the version text view
	    		// in the help layout just installed.
	    		setVersion();    			
	    	}
	    });
	    
	    Button hopButton = (Button) findViewById(R.id.mainHOPBtn);
	    hopButton.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 
	    	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		setContentView(R.layout.hop_container);    			
	    	}
	    });	    

	    Button otherButton = (Button) findViewById(R.id.mainOtherBtn);
	    otherButton.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 
	    	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		setContentView(R.layout.other_container);    			
	    	}
	    });
	    
	    Button calendarButton = (Button) findViewById(R.id.mainCalendarBtn);
	    calendarButton.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 
	    	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		setContentView(R.layout.calendar_container);    			
	    	}
	    });
	    
	    Button psalmsButton = (Button) findViewById(R.id.mainPsalmsBtn);
	    psalmsButton.setOnClickListener(new View.OnClickListener() { 
	    	public void onClick(View v) { 
	    	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    		setContentView(R.layout.psalm_container);    			
	    	}
	    });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The main screen is not shown at start; it appears only after the menu item or Up calls
		// goToMain.
		super.onCreate(savedInstanceState);
		
		// shows the prayer guide in a web view - requires an active internet connection
	    setContentView(R.layout.web_view);

	    WebView myWebView = (WebView) findViewById(R.id.webview);
	    WebSettings webSettings = myWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    myWebView.loadUrl("https://www.prayerguide.example/index.php?p=MobilePrayerGuide");
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	// Inflate the menu; this adds items to the action bar if it is present.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mainmenu, menu);
	    return true;    
    }

	// the menu item and Up both lead to the main screen
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mainMenuItem || item.getItemId() == android.R.id.home) {
			goToMain();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    private void consoleOut(String text) {
    	// debugger output helper    	
        ConsoleHandler console = new ConsoleHandler();
        // Builds a new console handler on each call and publishes one INFO record through it.
        console.publish(new LogRecord(Level.INFO, text));
    }

	// accepts a time of day ("" to use the current hour), returning the string array resource of the active liturgical season
	private int getLiturgicalSeason (String timeOfDay) {
	    // get values from calendar
		Calendar currentDate = Calendar.getInstance();
	    // The parity of the day of month picks between two arrays. For example, the 7th is odd and
	    // gives morning1 or evening1, while the 8th gives morning2 or evening2.
	    int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
	    currentDate.get(Calendar.MONTH);

	    // if eve or mor not set, find it out
	    if (timeOfDay == "") {
		    // Uses the same hour rule as getCurrentPrayer, so the season text and the day prayer
		    // fall on the same side of the boundary.
		    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
		    	timeOfDay = "morning";
		    }
		    else {
		    	timeOfDay = "evening";
		    }	
	    }
	    
// morning
	    if (timeOfDay == "morning") {
	    	if (currentDay % 2 == 1) {
	    		return R.array.morning1;
	    	}
	    	else { 
	    		return R.array.morning2;
	    	}
	    }	 
// evening
	    else {
	    	if (currentDay % 2 == 1) {
	    		return R.array.evening1;
	    	}
	    	else { 
	    		return R.array.evening2;
	    	}
	    }
	}
	
	/**
	 * For example, on a Tuesday at 14:00, HOUR_OF_DAY 14 is greater than 12, so tue_eve is shown,
	 * paired with evening1 or evening2 by the parity of the day of month.
	 */
	private void getCurrentPrayer () {
		// get prayer array depending on day and time and week, then show it
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    // get values from calendar
	    Calendar currentDate = Calendar.getInstance();
	    
	    int currentDay = currentDate.get(Calendar.DAY_OF_WEEK);
	    
	    // An empty string makes the season lookup derive morning or evening from the clock itself.
	    int seasonID = getLiturgicalSeason("");
		
		// Each weekday has its own morning and evening arrays, chosen with the same hour rule as
		// the season lookup.
		switch (currentDay) {
			case Calendar.SUNDAY:
			    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
					changePrayer(R.array.sun_mor, seasonID);
				}
				else {
					changePrayer(R.array.sun_eve, seasonID);
				}	
			break;		
			case Calendar.MONDAY:
			    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
					changePrayer(R.array.mon_mor, seasonID);
				}
				else {
					changePrayer(R.array.mon_eve, seasonID);
				}	
			break;		
			case Calendar.TUESDAY:
			    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
					changePrayer(R.array.tue_mor, seasonID);
				}
				else {
					changePrayer(R.array.tue_eve, seasonID);
				}	
			break;		
			case Calendar.WEDNESDAY:
			    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
					changePrayer(R.array.wed_mor, seasonID);
				}
				else {
					changePrayer(R.array.wed_eve, seasonID);
				}	
			break;		
			case Calendar.THURSDAY:
			    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
					changePrayer(R.array.thu_mor, seasonID);
				}
				else {
					changePrayer(R.array.thu_eve, seasonID);
				}	
			break;		
			case Calendar.FRIDAY:
			    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
					changePrayer(R.array.fri_mor, seasonID);
				}
				else {
					changePrayer(R.array.fri_eve, seasonID);
				}	
			break;		
			case Calendar.SATURDAY:
			    if (currentDate.get(Calendar.HOUR_OF_DAY) <= mEveningHourSwitch) {
					changePrayer(R.array.sat_mor, seasonID);
				}
				else {
					changePrayer(R.array.sat_eve, seasonID);
				}	
			break;		
			// DAY_OF_WEEK always holds one of the seven constants above, so this branch only logs.
			default: consoleOut("default");
		}
	}
	
	private void setSeasonText (int seasonID) {
	}
	
	/**
	 * Called while the pager builds page 0, after inflatePage has added that page to the pager, so
	 * findViewById can reach the new page's views.
	 */
	private void setIntroText () {
	    // The prayer array is null only before any prayer has been chosen. changePrayer sets the
	    // season array in the same step.
	    if (mActivePrayerArray != null) {
	    	// get views, then setText
	    	TextView introTitle = (TextView) findViewById(R.id.introTitleText);
	    	TextView introHeader = (TextView) findViewById(R.id.introHeaderText);
	    	TextView introText = (TextView) findViewById(R.id.introPrayerText);
	    	
	    	// Each page title gets a position marker, such as "(1/3)" here.
	    	introTitle.setText(mActivePrayerArray[0]+" (1/3)");
			introHeader.setText(mActiveSeasonArray[0]);
			introText.setText(mActiveSeasonArray[1]);
	    }	    
	}
	
	private void setMainText () {
	    if (mActivePrayerArray != null) {
	    	// get views, then setText
	    	TextView prayerTitle = (TextView) findViewById(R.id.titleText);
		    TextView prayerText = (TextView) findViewById(R.id.prayerText);
		    TextView prayerHeader = (TextView) findViewById(R.id.headerText);
		    TextView prayerText2 = (TextView) findViewById(R.id.prayerText2);
		    TextView prayerHeader2 = (TextView) findViewById(R.id.headerText2);
		    
			prayerTitle.setText (mActivePrayerArray[0]+" (2/3)"); // title
			prayerHeader.setText (mActivePrayerArray[1]);
			prayerText.setText (mActivePrayerArray[2]);
			prayerHeader2.setText (mActivePrayerArray[3]);
			prayerText2.setText (mActivePrayerArray[4]);
	    }	    
	}
	
	private void setOutroText () {
	    if (mActivePrayerArray != null) {
	    	// get views, then setText
	    	TextView outroTitle = (TextView) findViewById(R.id.outroTitleText);
		    TextView outroHeader = (TextView) findViewById(R.id.outroHeaderText);
		    TextView outroText = (TextView) findViewById(R.id.outroPrayerText);
		    TextView closingHeader = (TextView) findViewById(R.id.closingHeaderText);
		    TextView closingText = (TextView) findViewById(R.id.closingPrayerText);
		    
			outroTitle.setText(mActivePrayerArray[0]+" (3/3)");
			// Indices 5 and 6 are not read by any page.
			outroHeader.setText(mActivePrayerArray[7]);
			outroText.setText(mActivePrayerArray[8]);
			closingHeader.setText(mActivePrayerArray[9]);
			closingText.setText(mActivePrayerArray[10]);
	    }	    
	}	
	
	// changes prayer;
	private void changePrayer (int prayerID, int seasonID) {
	    // Loads both arrays before attaching the adapter, because the adapter reads these fields
	    // each time it builds a page.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    setContentView(R.layout.viewer);
	
	    // gets the array containing the day's prayer, for use with setText functions
	    Resources res = getResources();
	    // Each call replaces the previous arrays, so pages built afterwards show the latest
	    // choice.
	    mActivePrayerArray = res.getStringArray(prayerID);
	    mActiveSeasonArray = res.getStringArray(seasonID);
	    
    	// paging stuff
        ViewPager pager;
        final PrayerPagerAdapter adapter = new PrayerPagerAdapter();
        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager)findViewById(R.id.prayerPager);
        pager.setAdapter(adapter);
        
	}

    /**
     * Serves a fixed sequence of three pages: intro, main prayer and closing. Each page's text is
     * set from the activity's current arrays when the page is built.
     */
    private class PrayerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        private View inflatePage(int incomingResource, LayoutInflater inflater, View collection) {
            // Inflates without a parent, then adds the page to the pager before the text setters
            // run, so their lookups can find the page's views.
            View page = inflater.inflate(incomingResource, null);
            ((ViewPager) collection).addView(page,0);
        	return page;
        }
        
        @Override
        public Object instantiateItem(View collection, int position) {
    	
            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View page = null;
            // A position outside 0 to 2 returns null; getCount keeps the pager to these three
            // positions.
            switch (position) {
            case 0:
                page = inflatePage(R.layout.intro_container,inflater,collection);
                setIntroText();
                break;
            case 1:
                page = inflatePage(R.layout.prayer_container,inflater,collection);
            	setMainText();
                break;
            case 2:
                page = inflatePage(R.layout.outro_container,inflater,collection);
                setOutroText();
                break;
            }

            return page;
        }

        /**
         * Removes the view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches a page to its view.
            return view==object;
        }

        @Override
        public Parcelable saveState() {
            // The adapter adds no state of its own for saving.
            return null;
        }
    }

	/**
	 * Works only while the help layout is shown. The package lookup uses flags 0, which is enough
	 * to read versionName.
	 */
	private void setVersion () {
		try {
			PackageManager manager = this.getPackageManager();
			TextView versionText = (TextView) findViewById(R.id.versionText);
			versionText.setText (manager.getPackageInfo(this.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is only logged, and the version text keeps its previous value.
			e.printStackTrace();
		}
	}
}
