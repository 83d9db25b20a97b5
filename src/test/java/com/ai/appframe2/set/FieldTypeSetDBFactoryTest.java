/*
 * Checks how FieldTypeSetDBFactory loads a field type set. It loads by name into the cache group
 * SET, by an alias with underscores for dots, and from a stream only when the name is not cached
 * yet. It also round-trips the set XML through marshal and unmarshal with validation, and writes a
 * business object's matching rows as RowSet XML. The factory cache is shared, so a set loaded by
 * one test is the same object in the next.
 */
package com.ai.appframe2.set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.appframe2.common.AIException;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.set.FieldTypeSetXml.FieldTypeSet;
import com.ai.appframe2.web.tag.AutoSet;
import com.borland.xml.toolkit.Element;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class FieldTypeSetDBFactoryTest {
	/**
	 * A two-field set: ID is the key and CODE is disabled. Neither field has an edit type, which
	 * is why validate reports problems for it below.
	 */
	private static final String SMALL = "<FieldTypeSet Name='Small' BOName='x.Small'><FieldList>"
			+ "<Field Name='ID' IsPk='true'/><Field Name='CODE' Enabled='false'/></FieldList></FieldTypeSet>";

	@Test
	void loadsASetByNameOnceIntoTheSetGroup() throws Exception {
		FieldTypeSetDB set = FieldTypeSetDBFactory.getFieldTypeSet("example.Staff", true);
		assertEquals("example.Staff", set.getFullName());
		assertEquals("example.Staff", set.getBOName());
		assertEquals(5, set.getFieldCount());
		FieldTypeDB sex = set.getField("sex");
		assertEquals("性别", sex.getTitle());
		assertEquals("DBListBox", sex.getDefaultEditType().getName());
		assertEquals("example.Sex", sex.getListDataSource().getName());
		assertTrue(sex.getListDataSource().hasNull());
		assertTrue(set.getField("STAFF_ID").getIsPk());
		assertFalse(set.getField("MARRIED").isVisible());
		assertEquals("save", set.getOperatorList()[0].getName());
		// The set is cached under group SET and its full name, and a second lookup returns that
		// same object, so it is loaded only once.
		assertSame(set, SessionManager.getCacheManager().get("SET", "example.Staff"));
		assertSame(set, FieldTypeSetDBFactory.getFieldTypeSet("example.Staff", true));
	}

	@Test
	void aliasLooksUpTheDottedName() throws Exception {
		assertSame(FieldTypeSetDBFactory.getFieldTypeSet("example.Staff", true),
				FieldTypeSetDBFactory.getFieldTypeSetByAlias("example_Staff"));
		// An empty alias returns null, while an unknown non-empty alias throws AIException.
		assertNull(FieldTypeSetDBFactory.getFieldTypeSetByAlias(""));
		assertThrows(AIException.class, () -> FieldTypeSetDBFactory.getFieldTypeSetByAlias("example_Nothing"));
	}

	@Test
	void readsASetFromAStreamOnlyWhenNotCached() throws Exception {
		FieldTypeSetDB set = FieldTypeSetDBFactory.getFieldTypeSet("x.Small",
				new AutoSet("x.Small", SMALL).getXmlInputStream());
		assertEquals(2, set.getFieldCount());
		assertFalse(set.getField("CODE").getIsEnabled());
		assertNull(set.getField("ID").getDefaultEditType());
		// An empty stream holds no set, so getting the same object back shows the cached x.Small
		// is returned without the stream being read.
		assertSame(set, FieldTypeSetDBFactory.getFieldTypeSet("x.Small", new ByteArrayInputStream(new byte[0])));
	}

	@Test
	void marshalsAndUnmarshalsTheXml() throws Exception {
		FieldTypeSet xml = FieldTypeSet.unmarshal(Element.read(getClass().getResourceAsStream("/example/Staff.set")));
		assertNull(xml.validate(false));
		StringWriter out = new StringWriter();
		xml.marshal(out);
		FieldTypeSet again = FieldTypeSet.unmarshal(Element.read(new ByteArrayInputStream(out.toString().getBytes("UTF-8"))));
		assertEquals("example_Staff", again.getAlias());
		assertEquals(5, again.getFieldList().getField().length);
		// Field index 2 is the sex field, whose list source name is read straight from its Name
		// attribute.
		assertEquals("example.Sex", again.getFieldList().getField()[2].getListDataSource().Name.getValue());
		assertEquals("save", again.getOpList().getOpNames()[0]);

		FieldTypeSet small = FieldTypeSet.unmarshal(Element.read(new ByteArrayInputStream(SMALL.getBytes("UTF-8"))));
		// validate(false) reports three problems for SMALL and validate(true) one, so the flag
		// changes which checks count.
		assertEquals(3, small.validate(false).size());
		assertEquals(1, small.validate(true).size());
	}


	@Test
	void writesTheRowsOfItsBusinessObject() throws Exception {
		StringWriter out = new StringWriter();
		HashMap parameters = new HashMap();
		parameters.put("SEX", "1");
		// SEX in the filter is bound from the map to 1, and only STAFF_ID and NAME are written.
		// The expected count='1' is the number of matching rows written.
		SessionManager.getSetFactory().getGenFieldTypeSet("example.Staff").toString(out, "SEX = :SEX", parameters,
				new String[] { "STAFF_ID", "NAME" }, 2, -1, true);
		assertEquals("<RowSet setname='example.Staff' count='1'><Field name='STAFF_ID' title='编号'/><Field name='NAME' title='姓名'/>"
				+ "<Row><STAFF_ID>3</STAFF_ID><NAME>王五</NAME></Row></RowSet>", out.toString());
	}
}
