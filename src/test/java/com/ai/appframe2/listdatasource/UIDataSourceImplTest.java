/*
 * Loads list data source definitions, the .ds files on the resource path, through UIDataSourceImpl
 * and the list source factory. The definitions cover a static option list, a function list whose
 * parameters go to a Java method, and an editable copy saved to a temporary directory. Options
 * render as HTML option tags, and CashedObjectFactory wraps lists and row sets as id-to-text
 * lookups. The edit test swaps the resource loader's paths and restores them in finally, because
 * those paths are shared by every later lookup.
 */
package com.ai.appframe2.listdatasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.ListDataSourceInterface;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.FieldTypeSetDBFactory;
import com.ai.appframe2.set.ListDataSourceField;
import com.ai.appframe2.util.resource.ClasspathResourceLoading;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.jdbc.rowset.CachedRowSet;

class UIDataSourceImplTest {
	/** The function of Grade.ds: the grades from min, their texts prefixed. */
	public static class Grades {
		/**
		 * Example: min 2 and prefix G give ["2","G2"] and ["3","G3"]; a min above 3 gives an empty
		 * list.
		 */
		public List above(Long min, String prefix) {
			List list = new ArrayList();
			for (long i = min.longValue(); i <= 3; i++) {
				list.add(new Object[] { String.valueOf(i), prefix + i });
			}
			return list;
		}
	}

	@Test
	void loadsAStaticSourceAndRendersItThroughTheFactory() throws Exception {
		UIDataSourceImpl ds = new UIDataSourceImpl("example.Sex", true);
		// The name is the part after the last dot; an unknown id has no text, and the factory
		// hands back the same cached instance on each lookup.
		assertEquals("Sex", ds.getName());
		assertTrue(ds.IsStatic());
		assertEquals("女", ds.getOptListText("2"));
		assertNull(ds.getOptListText("9"));
		ListDataSourceInterface shared = SessionManager.getListSrcFactory().getListDataSource("example.Sex");
		assertSame(shared, SessionManager.getListSrcFactory().getListDataSource("example.Sex"));

		ListDataSourceField field = new ListDataSourceField(
				FieldTypeSetDBFactory.getFieldTypeSet("example.Staff", true).getField("SEX").getListDataSource());
		// With no value given, the empty option comes first and is selected, then the options in
		// definition order.
		assertEquals("<option value='' selected></option><option value='1'>男</option><option value='2'>女</option>", field.toString());
		// An Integer id finds the option whose value is the string "1".
		assertEquals("男", field.m_object.getTextById(new Integer(1)));
	}

	@Test
	void runsAFunctionSourceWithItsParameters() throws Exception {
		UIDataSourceImpl ds = new UIDataSourceImpl("example.Grade", true);
		assertEquals(2, ds.getParaCount());
		HashMap paras = new HashMap();
		// Parameters arrive as strings; MIN "2" reaches the function as a Long, while "x" cannot
		// be converted and executeFunction throws.
		paras.put("MIN", "2");
		paras.put("PREFIX", "G");
		List grades = (List) ds.executeFunction(paras);
		assertEquals(2, grades.size());
		assertEquals("G3", ((Object[]) grades.get(1))[1]);
		String options = SessionManager.getListSrcFactory().getStaticOutputByObj("example.Grade", "g", "3",
				SessionManager.getListSrcFactory().getDataSourceObject("example.Grade", paras), false, "", "");
		// Only the function's rows are rendered, with value 3 marked selected.
		assertEquals("<option value='2'>G2</option><option value='3' selected>G3</option>", options);

		paras.put("MIN", "x");
		assertThrows(Exception.class, () -> ds.executeFunction(paras));
	}

	@Test
	void editsAndSavesADefinition(@TempDir File dir) throws Exception {
		// The definition is copied to the temporary directory as example/Edit.ds, so that the
		// edits leave the classpath copy untouched.
		File file = new File(dir, "example/Edit.ds");
		file.getParentFile().mkdirs();
		Files.copy(getClass().getResourceAsStream("/example/Sex.ds"), file.toPath());
		// The old paths are kept so finally can put them back, and then only the temporary
		// directory is searched.
		String[] paths = ClasspathResourceLoading.getPaths();
		ClasspathResourceLoading.clear();
		ClasspathResourceLoading.addPath(dir.getAbsolutePath());
		try {
			UIDataSourceImpl ds = new UIDataSourceImpl("example.Edit", false);
			assertFalse(ds.HasChanged());
			ds.addOptList();
			// The added option sits at index 2; after save, a fresh load shows three options, the
			// new text and condition, and no text attributes.
			ds.setOptListValue(2, "9");
			ds.setOptListText(2, "未知");
			ds.setCondition("STATE='U'");
			ds.removeTextAttr(0);
			assertTrue(ds.HasChanged());
			ds.save();
			UIDataSourceImpl again = new UIDataSourceImpl("example.Edit", false);
			assertEquals(3, again.getOptListLength());
			assertEquals("未知", again.getOptListText("9"));
			assertEquals("STATE='U'", again.getCondition());
			assertEquals(0, again.getTextAttrLength());
		} finally {
			ClasspathResourceLoading.clear();
			for (int i = 0; i < paths.length; i++) {
				ClasspathResourceLoading.addPath(paths[i]);
			}
		}
	}

	@Test
	void wrapsArraysListsAndRowSets() throws Exception {
		CashedObject pairs = CashedObjectFactory.getInstance(Arrays.asList(new Object[][] { { "a", "A" }, { "b", "B" } }), null, null);
		assertEquals(2, pairs.count());
		assertEquals("B", pairs.getTextById("b"));
		// null gives an empty lookup, a row set is wrapped with the original kept, and an
		// unsupported type such as String throws.
		assertEquals(0, CashedObjectFactory.getInstance(null, "id", "text").count());
		CachedRowSet rowSet = new CachedRowSet();
		assertSame(rowSet, CashedObjectFactory.getInstance(rowSet, "id", "text").getOriObject());
		assertThrows(Exception.class, () -> CashedObjectFactory.getInstance("text", "id", "text"));
	}
}
