// Stand-in for the host platform's update framework: an update task (its attributes are set through setters, then execute()).
package com.priretec.rupdate.pd.task;

import com.priretec.rupdate.pd.project.Project;
import com.priretec.rupdate.pd.project.UpdateException;

public abstract class Task {

	private Project project;

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public abstract void execute() throws UpdateException;
}
