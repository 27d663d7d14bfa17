package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each job of the template editor, reached from Home as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest {

    private TemplateEditorSupport user;

    @After
    public void tearDown() {
        if (user != null) {
            user.close();
        }
    }

    @Test
    public void explore() throws Exception {
        user = new TemplateEditorSupport();
        user.openFromCollageCard(3);
        user.shot("open");
        assertEquals(3, user.cells().size());
    }
}
