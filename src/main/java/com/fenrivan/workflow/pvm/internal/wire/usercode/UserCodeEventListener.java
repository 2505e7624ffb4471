/*
 * Event listener that resolves the real listener from a user code reference on each notification
 * and passes the same execution on to it.
 */
package com.fenrivan.workflow.pvm.internal.wire.usercode;

import com.fenrivan.workflow.api.listener.EventListener;
import com.fenrivan.workflow.api.listener.EventListenerExecution;

public class UserCodeEventListener implements EventListener
{

	private static final long serialVersionUID = 1L;
	protected UserCodeReference eventListenerReference;

	public void notify(EventListenerExecution execution) throws Exception
	{
		// The referenced object must implement EventListener, otherwise the cast throws
		// ClassCastException.
		EventListener eventListener = (EventListener) eventListenerReference.getObject(execution);
		eventListener.notify(execution);
	}

	/**
	 * Must be called before notify, or notify fails with a NullPointerException.
	 */
	public void setEventListenerReference(UserCodeReference eventListenerReference)
	{
		this.eventListenerReference = eventListenerReference;
	}
}
