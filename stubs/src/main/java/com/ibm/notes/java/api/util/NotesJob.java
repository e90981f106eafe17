/* Stand-in for the host client's class (not the real one): a job whose run calls runInNotesThread. */
package com.ibm.notes.java.api.util;

import lotus.domino.NotesException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class NotesJob extends Job {

	public NotesJob(String name) {
		super(name);
	}

	protected abstract IStatus runInNotesThread(IProgressMonitor monitor) throws NotesException;

	protected IStatus run(IProgressMonitor monitor) {
		try {
			return runInNotesThread(monitor);
		} catch (NotesException e) {
			return new Status(IStatus.ERROR, "com.ibm.notes.java.api", e.getMessage(), e);
		}
	}
}
