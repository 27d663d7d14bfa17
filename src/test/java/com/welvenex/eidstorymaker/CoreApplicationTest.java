/*
 * Starts the real application class under Robolectric and checks what its start-up leaves in
 * place. That is the singleton instance, the delete result taken from a system property, both UI
 * typefaces, and one non-null typeface per font-catalog entry in InstaTextView.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import assets.catalog.FontCatalog;
import instatext.InstaTextView;

/** The application starts: native stand-in loaded and answering, typefaces set. */
@RunWith(RobolectricTestRunner.class)
public class CoreApplicationTest {

    private static final String BASE = "http://127.0.0.1:9/";

    /**
     * Runs before Robolectric builds the application for the test, so the property is already set
     * when start-up reads it.
     */
    @BeforeClass
    public static void pointDeleteAtAConfigBase() {
        System.setProperty("collage.grid.delete", BASE);
    }

    @AfterClass
    public static void clear() {
        // Cleared afterwards so the property does not reach other test classes running in the same
        // JVM.
        System.clearProperty("collage.grid.delete");
    }

    @Test
    public void applicationStartsWithTheNativeResultAndItsTypefaces() {
        CollageQuickApplication app = (CollageQuickApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CollageQuickApplication.getInstance());
        assertEquals(BASE, app.getDeleteResult());
        assertNotNull(CollageQuickApplication.regularTypeface);
        assertNotNull(CollageQuickApplication.mediumTypeface);
        assertEquals(new FontCatalog().getCount(), InstaTextView.getTfList().size());
        assertFalse(InstaTextView.getTfList().contains((Typeface) null));
        assertNotNull(InstaTextView.eventLogger);
    }
}
