/*
 * Exercises the archive's template catalogue, naming helpers, typed property values and pick lists
 * against a test archive that each test opens through TestArchives.open and closes at its end.
 * Several tests build on the document made by EntityModelTest.document and reopen it by internal
 * id to check what a save stored. Values are written through setValue with a Java class, saved
 * with the entity, then read back both typed and as strings.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IPickListValue;
import com.renlador.storageconnector.entitymodel.IProperty;
import com.renlador.storageconnector.entitymodel.ITemplate;
import com.renlador.storageconnector.entitymodel.SystemProperty;
import com.renlador.util.IReadOnlyList;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

/** Templates, naming helpers, typed property values and pick lists. */
class PropertiesTest
{
	@Test
	void listsTemplates() throws Exception
	{
		IArchive archive = TestArchives.open();
		ITemplate invoice = archive.getTemplates().get("demo:Invoice");
		assertEquals("Invoice", invoice.getLabel());
		assertTrue(invoice.isVersionable());
		assertTrue(archive.getTemplates().get("sys:EMail").isEmailArchivalCapable());
		assertEquals("inv:Scan", invoice.getCustomContents().get("inv:Scan").getName());
		assertNotNull(invoice.getContent());
		assertTrue(invoice.getProperties().get("inv:Number").isRequired());
		assertEquals(invoice.getPropertyList().size(), invoice.getProperties().size());
		assertEquals(0, invoice.entityCount());
		archive.close();
	}

	/** Public classification codes and external ids. */
	@Test
	void resolvesIdsAndCodes() throws Exception
	{
		IArchive archive = TestArchives.open();
		// The expected code shows how a classification code is rendered: the C parts are joined
		// with dots, the F part follows a slash and the D part a hyphen, so C=a^C=b^F=c^D=d
		// becomes a.b/c-d.
		assertEquals("a.b/c-d", archive.getPublicClassificationCode("C=a^C=b^F=c^D=d"));
		assertEquals("sys:Title", archive.getSystemPropertyName(SystemProperty.TITLE));
		IDocument document = EntityModelTest.document(archive);
		IEntity entity = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ_WRITE, null);
		// The entity is saved before getInternalId is called, so the lookup sees the stored
		// external id and maps ext-16 back to the document's internal id.
		entity.setExternalIds(List.of("ext-16"));
		entity.save();
		assertEquals(document.getId(), archive.getInternalId("ext-16"));
		archive.close();
	}

	/** Values of each Java type round-trip, as strings too; clear and committed counts. */
	@Test
	void readsAndWritesTypedValues() throws Exception
	{
		IArchive archive = TestArchives.open();
		IDocument document = EntityModelTest.document(archive);
		IEntity invoice = archive.changeEntityTemplate(EntityIdKind.INTERNAL, document.getId(), "demo:Invoice", null);
		Calendar due = new GregorianCalendar(2025, Calendar.MARCH, 31);
		IProperty number = invoice.getProperties().get("inv:Number");
		number.setValue(Integer.class, 4711);
		// Right after setValue the property holds one value but none committed; the committed
		// count stays at zero until the entity is saved.
		assertEquals(1, number.valueCount());
		assertEquals(0, number.committedValueCount());
		invoice.getProperties().get("inv:Amount").setValue(BigDecimal.class, new BigDecimal("12.50"));
		invoice.getProperties().get("inv:Due").setValue(Calendar.class, due);
		invoice.getProperties().get("inv:Paid").setValue(Boolean.class, Boolean.TRUE);
		invoice.getProperties().get("inv:Ratio").setValue(Double.class, 0.25);
		// The serial is larger than Long.MAX_VALUE, so it can round-trip only if BigInteger values
		// keep every digit.
		invoice.getProperties().get("inv:Serial").setValue(BigInteger.class, new BigInteger("18446744073709551615"));
		invoice.getProperties().get("inv:Tags").setValues(List.of("urgent", "q1"));
		invoice.save();
		IEntity read = archive.openEntity(EntityIdKind.INTERNAL, document.getId(), null, AccessMode.READ_WRITE, null);
		assertEquals(Integer.valueOf(4711), read.getProperties().get("inv:Number").getValue(Integer.class));
		assertEquals("4711", read.getProperties().get("inv:Number").getValue());
		assertEquals(new BigDecimal("12.50"), read.getProperties().get("inv:Amount").getValue(BigDecimal.class));
		// Calendar.equals also compares settings such as the time zone, so only the instants are
		// compared, as milliseconds.
		assertEquals(due.getTimeInMillis(), read.getProperties().get("inv:Due").getValue(Calendar.class).getTimeInMillis());
		assertTrue(read.getProperties().get("inv:Paid").getValue(Boolean.class));
		assertEquals(0.25, read.getProperties().get("inv:Ratio").getValue(Double.class));
		assertEquals(new BigInteger("18446744073709551615"), read.getProperties().get("inv:Serial").getValue(BigInteger.class));
		assertEquals(2, read.getProperties().get("inv:Tags").valueCount());
		IProperty tags = read.getProperties().get("inv:Tags");
		// Clearing drops the current values but not the committed ones: valueCount falls to zero
		// while committedValueCount still reports the two saved tags, because the entity is not
		// saved again.
		tags.clear();
		assertEquals(0, tags.valueCount());
		assertEquals(2, tags.committedValueCount());
		archive.close();
	}

	/** Pick lists of the template and of an entity; an inherited security class. */
	@Test
	void usesPickLists() throws Exception
	{
		IArchive archive = TestArchives.open();
		IReadOnlyList<IPickListValue> statuses = archive.getTemplates().get("sys:Document").getPickListValues(SystemProperty.STATUS);
		assertEquals(2, statuses.size());
		assertEquals("Open", statuses.get(0).getKey());
		assertEquals(1L, statuses.get(0).getValue());
		assertTrue(statuses.get(0).isDefault());
		assertEquals("Open", statuses.get(0).getKey(Locale.GERMANY));
		IEntity cls = archive.createClass("sys:Class");
		cls.setTitle("Secret");
		cls.setSecurityClass("Confidential");
		cls.save();
		// The folder is created under the class by its internal id and gets no security class of
		// its own, so the Confidential value it reports, flagged as inherited, comes from the
		// class.
		IEntity folder = archive.createFolder("sys:Folder", EntityIdKind.INTERNAL, cls.getId());
		folder.setTitle("Inside");
		folder.save();
		assertEquals("Confidential", folder.getSecurityClass());
		assertTrue(folder.areValuesInherited(SystemProperty.SECURITY_CLASS));
		archive.close();
	}
}
