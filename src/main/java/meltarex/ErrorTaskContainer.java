package meltarex;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;

/**
 * Ant element receiving the errors of a task: the tasks nested in it run, in order, when the
 * errors hold an entry that is an error. Nothing is printed.
 */
public class ErrorTaskContainer implements TaskContainer {

	/**
	 * Tasks run in the order they were added.
	 */
	private final List<Task> tasks = new ArrayList<Task>();

	@Override
	public void addTask(Task task) {
		tasks.add(task);
	}

	/**
	 * Runs the nested tasks if one of the errors is an error.
	 * @param errors the errors of the task.
	 */
	public void handleErrors(ErrorList errors) {
		for (int i = 0; i <= errors.count; i++)
			if (errors.entries[i].isError()) {
				// The nested tasks run at most once per call: the first error entry triggers them
				// and ends the scan.
				for (Task task : tasks)
					task.perform();
				return;
			}
	}

}
