/*
 * Returns the app's statics to a first-run state before each test: the cached database handle is
 * closed and cleared, the global context is set to the current application, and MultiNewDetail's
 * list and page and AuthorList's lastArticle flag are reset.
 */
package com.obdevio.bgnnews;

import android.database.sqlite.SQLiteDatabase;

import com.obdevio.bgnnews.base.GlbVars;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Robolectric gives every test a new app data dir but keeps the app's statics across tests and
 * test classes: this makes each test a first run of the app.
 */
public final class FirstRun {
	private FirstRun() {
	}

	public static void reset() {
		SQLiteDatabase old = ReflectionHelpers.getStaticField(DBRecordHelper.class, "gDB");
		if (old != null)
			old.close();
		ReflectionHelpers.setStaticField(DBRecordHelper.class, "gDB", null);
		GlbVars.HbrCtx = RuntimeEnvironment.getApplication();
		MultiNewDetail.catData = new ArrayList<>();
		MultiNewDetail.currentPage = 0;
		AuthorList.lastArticle = false;
	}
}
