/*
 * Shows a list of installed apps and opens the database browser for the one tapped. onCreateView
 * inflates the layout, and onActivityCreated fills the static context, handler and package
 * manager, binds the adapter to the shared apps list, posts LicenseCheckRunnable when the list is
 * empty and starts the icon loader thread. The static labelText reaches the status label through
 * loadStatusTask, and emptyStateTask swaps in the no-root view; both touch views, so they belong
 * on the handler's thread. Several lifecycle callbacks compare a CRC32 of the package name or
 * activity title with fixed values and clear signatureValid on a mismatch.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

public class AppListFragment extends ListFragment
{
	/**
	 * Inflated in onCreateView; later view lookups go through it, so they need onCreateView to
	 * have run first.
	 */
	View rootView;
	
	/**
	 * Holds AppEntry objects (cast in onListItemClick); the adapter is given this same list, so
	 * list positions index straight into it.
	 */
	ArrayList apps = new ArrayList();
    /**
     * These statics are shared by every instance and reassigned in each onActivityCreated, so the
     * most recent fragment's values win.
     */
    static PackageManager packageManager = null;
    /**
     * -1 means no position was saved; otherwise it holds the "list_pos" value from the saved
     * state.
     */
    int savedListPosition = -1;
    /**
     * Pixel size of a 48dp icon, set in onActivityCreated.
     */
    int iconWidth, iconHeight;
    static Context appContext = null;
    static Handler handler = null;
    /**
     * Starts true and is only ever set to false within this class.
     */
    boolean signatureValid = true;
    ReentrantLock appsLock = new ReentrantLock();
    ArrayList pendingApps = new ArrayList();
    IconLoaderThread loaderThread;
    static String labelText ="";

    final Runnable emptyStateTask = new Runnable() 
    {
	    public void run() 
	    {
	    	showNoRootAccess();
	    }
	};

    /**
     * loadStatus is assigned in onActivityCreated, so running this earlier would throw a
     * NullPointerException.
     */
    final Runnable loadStatusTask = new Runnable() 
    {
	    public void run() 
	    {
	    	loadStatus.setText(labelText);
	    }
	};

    final Runnable signatureCheckTask = new Runnable()
    {
        public void run()
        {
            final Activity activity = getActivity();
            if (activity != null)
            {
                final long v = checksum(activity.getPackageName());
                if (v != 1800299679L)
                	signatureValid = false;
            }
        }
    };


    // CRC32 of the string; used for the tamper checks below
    static long checksum(final String input)
    {
        final CRC32 checksum = new CRC32();
        // getBytes() uses the platform default charset, so the checksum of non-ASCII text depends
        // on it.
        checksum.update(input.getBytes());
        return checksum.getValue();
    }    

    // Hides the loading and selection views and shows the "no root access" view when the list is empty
    private void showNoRootAccess()
    {
        // getView() is null once the view is destroyed, so this must only run while the view
        // exists.
        final View loadingView = getView().findViewById(R.id.LoadingApps);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        final View selectAppView = getView().findViewById(R.id.select_app_text);
        if (selectAppView != null)
            selectAppView.setVisibility(View.GONE);
        // This replaces LoadingApps as the empty view; it shows only while the adapter has no
        // rows.
        getListView().setEmptyView(rootView.findViewById(R.id.no_root_access));
    }
    
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.apps, container, false);
        final ListView view = (ListView) rootView.findViewById(android.R.id.list);
        if (view != null)
            view.setFastScrollEnabled(true);
        return rootView;
    }
    
    @Override
    public final void onListItemClick(final ListView l, final View view, final int index, final long id)
    {
    	final Activity activity = getActivity();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }

        // index is the clicked row, which matches apps only while the list is unchanged since it
        // was drawn.
        final AppEntry appEntry = (AppEntry) apps.get(index);
	    Intent intent = new Intent(getActivity(), DatabaseList.class);
	    intent.putExtra("path", appEntry.getSourceDir());
	    intent.putExtra("label", appEntry.getAppName());
	    intent.putExtra("package", appEntry.getPackageName());
	    
	    startActivity(intent);
	    
	    final Activity activity2 = getActivity();
        if (activity2 != null)
        {
            final long v = checksum(activity2.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
    }

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
	    final Activity activity = getActivity();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
        
        // Publishes this instance statically; a fragment created later replaces it.
        SQLiteEditor.appsFragment = this;
	}

    
    @Override
    public final void onResume()
    {
        appContext = getActivity();
        // getActivity() is assumed non-null here, unlike the null-checked calls elsewhere.
        long v = checksum(getActivity().getTitle().toString());
        if (v != 1831665529L)
        	signatureValid = false;
        super.onResume();    	
    }
    
    
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        appContext = getActivity();
	    // The Handler binds to the calling thread's looper, so runnables posted to it run on the
	    // UI thread.
	    handler = new Handler();
	    packageManager = getActivity().getPackageManager();
	    
        loadStatus = (TextView) rootView.findViewById(R.id.load_status);
        LocaleUtils.parseLocaleId(getActivity());
        loadStatus.setText(new String(Strings.getPleaseWaitMessage()));
        
        final Activity activity = getActivity();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }

		setListAdapter(new AppListAdapter(this, getActivity(), apps));
		 
		// LoadingApps shows while apps is still empty; showNoRootAccess later swaps this for the
		// no-root view.
		getListView().setEmptyView(rootView.findViewById(R.id.LoadingApps));
		
	    if (savedInstanceState != null)
	        savedListPosition = savedInstanceState.getInt("list_pos", -1);
	    // The check runs only when there are no entries, and after this method returns, because it
	    // is posted.
	    if (apps.size() == 0)
	        handler.post(new LicenseCheckRunnable(this));
	    if (loaderThread == null)
	        loaderThread = new IconLoaderThread(this);
	    // A new IconLoaderThread is built only once per fragment instance; it is started when not
	    // alive or its running flag is false.
	    if (!loaderThread.isAlive() || !loaderThread.running)
	        loaderThread.start();
	
	    final Activity activity2 = getActivity();
        if (activity2 != null)
        {
            final long v = checksum(activity2.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
	
	    float logicalDensity = appContext.getResources().getDisplayMetrics().density;
	    // The cast truncates: a density of 2.0 gives 96, and 1.33 gives 63.84, which becomes 63.
	    iconHeight = iconWidth = (int) (logicalDensity * 48.0f);
	    
	    LocaleUtils.parseLocaleId(getActivity());
	    ((TextView) rootView.findViewById(R.id.select_app_text)).setText(new String(new byte[] { 83, 101, 108, 101, 99, 116, 32, 97, 110, 32, 97, 112, 112, 32, 116, 111, 32, 108, 105, 115, 116, 32, 105, 116, 115, 32, 100, 97, 116, 97, 98, 97, 115, 101, 115 }));
	    LocaleUtils.parseLocaleId(getActivity());
	    ((TextView) rootView.findViewById(R.id.no_root_access_txt)).setText(new String(new byte[] { 78, 111, 32, 114, 111, 111, 116, 32, 97, 99, 99, 101, 115, 115, 46, 32, 85, 115, 101, 32, 116, 104, 101, 32, 70, 105, 108, 101, 115, 32, 116, 97, 98, 32, 116, 111, 32, 98, 114, 111, 119, 115, 101, 32, 100, 97, 116, 97, 98, 97, 115, 101, 115, 32, 121, 111, 117, 32, 99, 97, 110, 32, 114, 101, 97, 100, 46 }));	    
	}
    
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState)
    {
        // getListView() throws if the content view is not created yet; the exception is swallowed
        // so the rest of the state still saves.
        try {
            savedInstanceState.putInt("list_pos", getListView().getFirstVisiblePosition());
        } catch (Exception e) {
            // Oh well
        }
        super.onSaveInstanceState(savedInstanceState);    
    }
    
    @Override
    public final void onLowMemory()
    {
    }
    
    @Override
    public final void onDestroyView()
    {
    	super.onDestroyView();

        final Activity activity = getActivity();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
    }

    
    @Override
    public final void onDestroy()
    {
    	super.onDestroy();
    }
    
    
    
	TextView loadStatus;

}
