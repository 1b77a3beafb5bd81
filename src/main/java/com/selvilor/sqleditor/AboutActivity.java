/*
 * Shows a dialog-styled screen with a title, a version line built from the installed package's
 * version name, two further text fields and an OK button. The button closes the screen through
 * FinishOnClickListener. The saved theme is loaded first: it is applied to the dialog and picks
 * the light or dark layout. The window width comes from an integer resource scaled by display
 * density, and a bitmap from the drawable resources becomes the title-bar icon.
 */
package com.selvilor.sqleditor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity
{
    private ThemeStyle theme;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The left-icon feature has to be requested before setContentView, or Android throws; the
        // icon itself is only attached later, through setFeatureDrawable.
        requestWindowFeature( Window.FEATURE_LEFT_ICON );
        theme = SQLiteEditor.loadTheme( this );
        SQLiteEditor.applyDialogTheme( this, theme );

        if ( SQLiteEditor.isLightTheme( theme ))
            setContentView( R.layout.about_light );
        else
            setContentView( R.layout.about );

        // The dialog width comes from a resource and is scaled by the display density
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
        float width = getResources().getInteger( R.integer.about_width );
        // With a resource value of 300 and a density of 1.5 the width is 450 pixels; the int cast
        // below truncates any fraction.
        width *= displayMetrics.density;

        getWindow().setLayout( ( int ) width, WindowManager.LayoutParams.WRAP_CONTENT );

        LocaleUtils.parseLocaleId( this );
        setTitle( new String( new byte[] { 65, 98, 111, 117, 116 } ));
        String versionString = "";

        // If the package lookup fails, versionString stays empty and the version view is set to an
        // empty text.
        try
        {
            LocaleUtils.parseLocaleId( this );
            versionString = new String( new byte[] { 86, 101, 114, 115, 105, 111, 110 } ) + " " + getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
        }

        TextView textView = (( TextView ) findViewById( R.id.version_text ));
        // Each view is null-checked, so a layout that leaves one out is skipped.
        if ( textView != null )
            textView.setText( versionString );

        textView = (( TextView ) findViewById( R.id.copyright_text ));
        if ( textView != null )
        {
            LocaleUtils.parseLocaleId( this );
            textView.setText( new String( new byte[]{} ));
        }

        textView = (( TextView ) findViewById( R.id.rights_reserved ));
        if ( textView != null )
        {
            LocaleUtils.parseLocaleId( this );
            textView.setText( new String( new byte[]{} ));
        }

        Button button = (( Button ) findViewById( R.id.buttonOK ));
        if ( button != null )
        {
            LocaleUtils.parseLocaleId( this );
            button.setText( new String( Strings.getOkLabel() ));
        }
        
        Bitmap bitmap = BitmapFactory.decodeResource( getResources(), R.drawable.database );
        BitmapDrawable drawable = new BitmapDrawable( bitmap );
        getWindow().setFeatureDrawable( Window.FEATURE_LEFT_ICON, drawable );

        (( Button ) findViewById( R.id.buttonOK )).setOnClickListener( new FinishOnClickListener( this ));
    }
}
