package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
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
	View rootView;
	
	ArrayList apps = new ArrayList();
    static PackageManager packageManager = null;
    int savedListPosition = -1;
    int rowSize, rowSizeCopy;
    static Context appContext = null;
    static Handler handler = null;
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

    final Runnable loadAppsTask = new Runnable() 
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
            final Activity activity = e();
            if (activity != null)
            {
                final long v = checksum(activity.getPackageName());
                if (v != 1800299679L)
                	signatureValid = false;
            }
        }
    };


    // CRC32 of the string; used for the tamper checks below
    private static long checksum(final String input)
    {
        final CRC32 checksum = new CRC32();
        checksum.update(input.getBytes());
        return checksum.getValue();
    }    

    // Hides the loading and selection views and shows the "no root access" view when the list is empty
    private void showNoRootAccess()
    {
        final View loadingView = h().findViewById(R.id.LoadingApps);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        final View selectAppView = h().findViewById(R.id.select_app_text);
        if (selectAppView != null)
            selectAppView.setVisibility(View.GONE);
        n().setEmptyView(rootView.findViewById(R.id.no_root_access));
    }
    
    @Override
    public final View a(final LayoutInflater inflater, final ViewGroup container)
    {
        rootView = inflater.inflate(R.layout.apps, container, false);
        final ListView view = (ListView) rootView.findViewById(android.R.id.list);
        if (view != null)
            view.setFastScrollEnabled(true);
        return rootView;
    }
    
    @Override
    public final void a(final int index)
    {
    	final Activity activity = e();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }

        final AppEntry appEntry = (AppEntry) apps.get(index);
	    Intent intent = new Intent(e(), DatabaseList.class);
	    intent.putExtra("path", appEntry.getAppName());
	    intent.putExtra("label", appEntry.getSourceDir());
	    intent.putExtra("package", appEntry.getPackageName());
	    
	    b(intent);
	    
	    final Activity activity2 = e();
        if (activity2 != null)
        {
            final long v = checksum(activity2.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
    }

	@Override
	public final void a(final Bundle savedInstanceState)
	{
		super.a(savedInstanceState);
	    
	    final Activity activity = e();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
        
        SQLiteEditor.appsFragment = this;
	}

    
    @Override
    public final void b()
    {
        appContext = e();
        long v = checksum(e().getTitle().toString());
        if (v != 1831665529L)
        	signatureValid = false;
        super.b();    	
    }
    
    
    @Override
    public final void c(final Bundle savedInstanceState)
    {
        super.c(savedInstanceState);
        appContext = e();
	    handler = new Handler();
	    packageManager = e().getPackageManager();
	    
        loadStatus = (TextView) rootView.findViewById(R.id.load_status);
        StringLoader.init(e());
        loadStatus.setText(new String(StringBytes.loadStatusText()));
        
        final Activity activity = e();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }

        FragmentActivity a = e();
        ArrayList al = apps;
        AppListAdapter ala = new AppListAdapter(this, a, al);
        
		a(ala);
		 
		n().setEmptyView(rootView.findViewById(R.id.LoadingApps));
		
	    if (savedInstanceState != null)
	        savedListPosition = savedInstanceState.getInt("list_pos", -1);
	    if (apps.size() == 0)
	        handler.post(loadAppsTask);
	    if (loaderThread == null)
	        loaderThread = new IconLoaderThread(this);
	    if (!loaderThread.isAlive() || !loaderThread.running)
	        loaderThread.start();
	
	    final Activity activity2 = e();
        if (activity2 != null)
        {
            final long v = checksum(activity2.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
	
	    float logicalDensity = appContext.getResources().getDisplayMetrics().density;
	    rowSizeCopy = rowSize = (int) (logicalDensity * 48.0f);
	    
	    StringLoader.init(e());
	    ((TextView) rootView.findViewById(R.id.select_app_text)).setText(new String(new byte[]{}));
	    StringLoader.init(e());
	    ((TextView) rootView.findViewById(R.id.no_root_access_txt)).setText(new String(new byte[]{}));	    
	}
    
    @Override
    public final void d(Bundle savedInstanceState)
    {
        try {
            savedInstanceState.putInt("list_pos", n().getFirstVisiblePosition());
        } catch (Exception e) {
            // Oh well
        }
        super.d(savedInstanceState);    
    }
    
    @Override
    public final void f()
    {
    }
    
    @Override
    public final void i()
    {
    	super.i();

        final Activity activity = e();
        if (activity != null)
        {
            final long v = checksum(activity.getPackageName());
            if (v != 1800299679L)
            	signatureValid = false;
        }
    }

    
    @Override
    public final void j()
    {
    	super.j();
    }
    
    
    
	TextView loadStatus;

}
