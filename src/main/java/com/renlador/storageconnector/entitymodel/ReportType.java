/*
 * Lists the six report kinds that IReview.getReport and IReviewStub.getReport accept.
 */
package com.renlador.storageconnector.entitymodel;

public enum ReportType
{
    ENTITY_SAVE, ENTITY_MOVE, ENTITY_STATUS, ENTITY_SECURITY_CLASS, REVIEW_SAVE, REVIEW_STATUS
}
