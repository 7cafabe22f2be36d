/*
 * Tests disposition reviews: regular reviews built from retention policies, ad hoc reviews built
 * from a query, refusal of either without its input, deciding and closing a review, and a
 * disposition hold that blocks disposal. The accounting helper puts the invoice policy on the
 * class two levels above the EntityModelTest document. It also adds a second class, titled with
 * the word invoice but without a policy, so that policy-based, ad hoc and scoped reviews can be
 * told apart. Scheduled and reviewed items are read as text from the first part of the review's
 * item content.
 */
package com.renlador.storageconnector.imisarchive;

import com.renlador.storageconnector.IArchive;
import com.renlador.storageconnector.StorageConnectorException;
import com.renlador.storageconnector.TestArchives;
import com.renlador.storageconnector.entitymodel.AccessMode;
import com.renlador.storageconnector.entitymodel.DeletionKind;
import com.renlador.storageconnector.entitymodel.EntityIdKind;
import com.renlador.storageconnector.entitymodel.IClass;
import com.renlador.storageconnector.entitymodel.IDeletionStub;
import com.renlador.storageconnector.entitymodel.IDocument;
import com.renlador.storageconnector.entitymodel.IEntity;
import com.renlador.storageconnector.entitymodel.IEntityCollection;
import com.renlador.storageconnector.entitymodel.IEntityStub;
import com.renlador.storageconnector.entitymodel.IRetention;
import com.renlador.storageconnector.entitymodel.IRetentionPolicy;
import com.renlador.storageconnector.entitymodel.IReview;
import com.renlador.storageconnector.entitymodel.IReviewStub;
import com.renlador.storageconnector.entitymodel.ReportType;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Disposition reviews. */
class ReviewTest
{
	/** A class under the invoice policy with a folder and a document under it, and another class without policy. */
	private static IEntityStub accounting(IArchive archive, IRetentionPolicy invoices) throws Exception
	{
		IDocument document = EntityModelTest.document(archive);
		// Calling getParent twice climbs from the document through its folder to the class, which
		// is opened read-write so its retention can be edited.
		IEntity cls = archive.getEntityInfo(EntityIdKind.INTERNAL, document.getId()).getParent().getParent().open(AccessMode.READ_WRITE);
		IRetention retention = cls.getRetention(AccessMode.READ_WRITE);
		retention.addPolicyEntry(invoices);
		retention.save(true);
		IClass other = archive.createClass("sys:Class");
		other.setTitle("Invoice templates");
		other.save();
		return cls.getStub();
	}

	private static String items(IReview review) throws Exception
	{
		// Only the first part of the scheduled-items content is read, so the helper relies on the
		// whole list being in that one part.
		return EntityModelTest.read(review.getScheduledItems().getParts().get(0).openDataInputStream());
	}

	/** A regular review schedules what its policies cover, an ad hoc one what its query finds. */
	@Test
	void createsRegularAndAdHocReviews() throws Exception
	{
		IArchive archive = TestArchives.open();
		IRetentionPolicy invoices = RetentionTest.policy(archive, "Invoices, 10 years");
		IEntityStub scope = accounting(archive, invoices);

		// A null scope with a policy list makes a regular review; the three expected items match
		// the class, folder and document that accounting placed under the policy.
		IReview regular = archive.createReview(null, List.of(invoices));
		regular.setTitle("Invoices 2035");
		regular.save();
		assertEquals("Scheduled", regular.getState());
		assertEquals("3 item(s) scheduled for review", regular.getMessage());
		assertTrue(items(regular).contains(scope.getId()));
		assertEquals(invoices.getId(), regular.getRetentionPolicies().get(0).getOriginal().getId());
		assertTrue(EntityModelTest.read(regular.getReport(ReportType.REVIEW_SAVE)).contains("3 item(s)"));
		regular.close();

		// With a query instead of policies the review is ad hoc: invoice matches both the
		// policy-less class Invoice templates and the document Invoice 17.
		IReview adHoc = archive.createReview(null, "invoice");
		adHoc.save();
		assertTrue(items(adHoc).contains("Invoice templates"));
		assertTrue(items(adHoc).contains("Invoice 17"));
		adHoc.close();

		// The same query scoped to the accounting class no longer finds the other class, so the
		// scope limits matches to entities beneath it.
		IReview scoped = archive.createReview(scope, "invoice");
		scoped.save();
		assertFalse(items(scoped).contains("Invoice templates"));
		assertEquals("invoice", scoped.getQueryExpression());
		assertEquals(scope.getId(), scoped.getScope().getId());
		scoped.close();
		archive.close();
	}

	/** Harmless mistakes: a regular review without policies, an ad hoc review without query. */
	@Test
	void refusesReviewWithoutPoliciesOrQuery() throws Exception
	{
		IArchive archive = TestArchives.open();
		// An empty policy list and an empty query are both refused; the messages are compared with
		// exceptions built for the same keys, so the test does not depend on the message text.
		StorageConnectorException noPolicies = assertThrows(StorageConnectorException.class, () -> archive.createReview(null, List.<IRetentionPolicy>of()));
		assertEquals(new StorageConnectorException("ERR_ARCHIVE_NORETENTIONPOLICIES").getMessage(), noPolicies.getMessage());
		StorageConnectorException noQuery = assertThrows(StorageConnectorException.class, () -> archive.createReview(null, ""));
		assertEquals(new StorageConnectorException("ERR_ARCHIVE_NOQUERYEXPRESSION").getMessage(), noQuery.getMessage());
		archive.close();
	}

	/** List, reopen and decide a review; members, comments and status are kept; closing it disposes of its items. */
	@Test
	void worksOnReview() throws Exception
	{
		IArchive archive = TestArchives.open();
		IRetentionPolicy invoices = RetentionTest.policy(archive, "Invoices, 10 years");
		accounting(archive, invoices);
		IReview created = archive.createReview(null, List.of(invoices));
		created.setTitle("Invoices 2035");
		created.save();
		String id = created.getId();
		created.close();

		assertEquals(1, archive.getReviews(null, null).size());
		IReviewStub stub = archive.getReviewInfo(EntityIdKind.INTERNAL, id);
		assertEquals("Scheduled", stub.getState());
		// The status is changed through the stub without opening the review, and the change shows
		// on a newly fetched stub.
		stub.setStatus("Closed");
		assertNotNull(stub.getReport(ReportType.REVIEW_STATUS));
		assertEquals("Closed", archive.getReviewInfo(EntityIdKind.INTERNAL, id).getStatus());

		IReview review = archive.openReview(EntityIdKind.INTERNAL, id, AccessMode.READ_WRITE);
		review.setMembers(List.of("alice", "bob"));
		review.setComments("Nothing to keep");
		review.setAction("Destroy");
		review.save();
		review.close();

		IReview decided = archive.openReview(EntityIdKind.INTERNAL, id, AccessMode.READ);
		assertEquals("Decided", decided.getState());
		assertEquals("Destroy", decided.getAction());
		assertEquals(2, decided.getMembers().size());
		assertEquals("bob", decided.getMembers().get(1));
		assertEquals("Nothing to keep", decided.getComments());
		assertTrue(EntityModelTest.read(decided.getReviewedItems().getParts().get(0).openDataInputStream()).contains("Destroy"));
		decided.close();

		// Closing the decided review disposes of its scheduled items (the disposed entities list what is left of them).
		stub.setStatus("Open");
		// The stub still reports Closed from before the decision, so it is set back to Open first;
		// only this second closing comes after the decision.
		stub.setStatus("Closed");
		assertTrue(EntityModelTest.read(stub.getReport(ReportType.REVIEW_STATUS)).contains("3 item(s) disposed"));
		IEntityCollection<IDeletionStub> disposed = archive.getDeletedEntities(DeletionKind.DISPOSED, null);
		assertEquals(3, disposed.size());
		IDeletionStub invoice = null;
		for (IDeletionStub item : disposed) { if ("Invoice 17".equals(item.getTitle())) { invoice = item; } }
		assertNotNull(invoice);
		String documentId = invoice.getReference();
		// The disposed document itself is gone: looking it up by the reference held in its
		// deletion stub throws.
		assertThrows(StorageConnectorException.class, () -> archive.getEntityInfo(EntityIdKind.INTERNAL, documentId));
		// The agent recorded for the disposal is the first review member, and the reason names the
		// review id and its title.
		assertEquals("alice", invoice.getAgent().getSubject());
		assertEquals("Destroyed by disposition review " + id + " (Invoices 2035)", invoice.getReason());
		assertEquals(invoice.getId(), archive.getDeletedEntity(EntityIdKind.INTERNAL, invoice.getId()).getId());
		assertEquals(0, archive.getDeletedEntities(DeletionKind.DELETED, null).size());
		archive.close();
	}

	/** An entity under a disposition hold outlives the review that would destroy it. */
	@Test
	void holdKeepsItemsFromDisposal() throws Exception
	{
		IArchive archive = TestArchives.open();
		IRetentionPolicy invoices = RetentionTest.policy(archive, "Invoices, 10 years");
		IEntityStub cls = accounting(archive, invoices);
		// The hold is placed on the same class that carries the policy, so every scheduled item
		// lies beneath it.
		IRetention retention = archive.openClass(EntityIdKind.INTERNAL, cls.getId(), AccessMode.READ_WRITE).getRetention(AccessMode.READ_WRITE);
		retention.addDispositionHoldEntry(RetentionTest.hold(archive, "Litigation 2024"));
		retention.save(true);
		IReview review = archive.createReview(null, List.of(invoices));
		review.setAction("Destroy");
		review.save();
		IReviewStub stub = archive.getReviewInfo(EntityIdKind.INTERNAL, review.getId());
		review.close();
		stub.setStatus("Closed");
		assertEquals(0, archive.getDeletedEntities(DeletionKind.DISPOSED, null).size());
		// A review that would destroy everything leaves no disposed stubs once the hold is in
		// place, and the class keeps its one sub-entity.
		assertEquals(1, archive.getEntityInfo(EntityIdKind.INTERNAL, cls.getId()).subEntityCount());
		archive.close();
	}
}
