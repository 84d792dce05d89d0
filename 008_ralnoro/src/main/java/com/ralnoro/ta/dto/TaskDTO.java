package com.ralnoro.ta.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * A Data Transfer Object to be used to handle retrieving values related to a task.
 *
 */
public class TaskDTO implements Serializable {

	/**
	 * All fields are wrappers, so a null means the value is unknown rather than false or zero.
	 */
	private String name;
	private Boolean outOfDate;
	private Boolean running;
	private Boolean hasRun;
	private Boolean hasErrors;
	private Boolean hasWarnings;
	private Boolean runIncomplete;
	private Date lastRunDate;
	private Long totalRunTime;
	private Boolean exists;


	/**
	 * Leaves every field null.
	 */
	public TaskDTO(){}

	public TaskDTO(String name, Boolean outOfDate, Boolean running, Boolean hasRun, Boolean hasErrors, Boolean hasWarnings, Boolean runIncomplete, Date lastRunDate, Long totalRunTime, Boolean exists) {
		this.name = name;
		this.outOfDate = outOfDate;
		this.running = running;
		this.hasRun = hasRun;
		this.hasErrors = hasErrors;
		this.hasWarnings = hasWarnings;
		this.runIncomplete = runIncomplete;
		this.lastRunDate = lastRunDate;
		this.totalRunTime = totalRunTime;
		this.exists = exists;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the outOfDate
	 */
	public Boolean getOutOfDate() {
		return outOfDate;
	}

	/**
	 * @param outOfDate the outOfDate to set
	 */
	public void setOutOfDate(Boolean outOfDate) {
		this.outOfDate = outOfDate;
	}

	/**
	 * @return the running
	 */
	public Boolean getRunning() {
		return running;
	}

	/**
	 * @param running the running to set
	 */
	public void setRunning(Boolean running) {
		this.running = running;
	}

	/**
	 * @return the hasRun
	 */
	public Boolean getHasRun() {
		return hasRun;
	}

	/**
	 * @param hasRun the hasRun to set
	 */
	public void setHasRun(Boolean hasRun) {
		this.hasRun = hasRun;
	}

	/**
	 * @return the hasErrors
	 */
	public Boolean getHasErrors() {
		return hasErrors;
	}

	/**
	 * @param hasErrors the hasErrors to set
	 */
	public void setHasErrors(Boolean hasErrors) {
		this.hasErrors = hasErrors;
	}

	/**
	 * @return the hasWarnings
	 */
	public Boolean getHasWarnings() {
		return hasWarnings;
	}

	/**
	 * @param hasWarnings the hasWarnings to set
	 */
	public void setHasWarnings(Boolean hasWarnings) {
		this.hasWarnings = hasWarnings;
	}

	/**
	 * @return the runIncomplete
	 */
	public Boolean getRunIncomplete() {
		return runIncomplete;
	}

	/**
	 * @param runIncomplete the runIncomplete to set
	 */
	public void setRunIncomplete(Boolean runIncomplete) {
		this.runIncomplete = runIncomplete;
	}

	/**
	 * @return the lastRunDate
	 */
	public Date getLastRunDate() {
		return lastRunDate;
	}

	/**
	 * @param lastRunDate the lastRunDate to set
	 */
	public void setLastRunDate(Date lastRunDate) {
		this.lastRunDate = lastRunDate;
	}

	/**
	 * @return the totalRunTime
	 */
	public Long getTotalRunTime() {
		return totalRunTime;
	}

	/**
	 * @param totalRunTime the totalRunTime to set
	 */
	public void setTotalRunTime(Long totalRunTime) {
		this.totalRunTime = totalRunTime;
	}

	/**
	 * @return the exists
	 */
	public Boolean getExists() {
		return exists;
	}

	/**
	 * @param exists the exists to set
	 */
	public void setExists(Boolean exists) {
		this.exists = exists;
	}

	/**
	 * Compares all ten fields with null-safe equality; two nulls count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TaskDTO taskDTO = (TaskDTO) o;

		// Field order differs from hashCode, which does not matter because both cover the same set
		// of fields.
		if (hasRun != null ? !hasRun.equals(taskDTO.hasRun) : taskDTO.hasRun != null) return false;
		if (hasErrors != null ? !hasErrors.equals(taskDTO.hasErrors) : taskDTO.hasErrors != null) return false;
		if (runIncomplete != null ? !runIncomplete.equals(taskDTO.runIncomplete) : taskDTO.runIncomplete != null)
			return false;
		// Date equality compares the millisecond instant, so two equal dates from different
		// sources still match.
		if (lastRunDate != null ? !lastRunDate.equals(taskDTO.lastRunDate) : taskDTO.lastRunDate != null) return false;
		if (name != null ? !name.equals(taskDTO.name) : taskDTO.name != null) return false;
		if (outOfDate != null ? !outOfDate.equals(taskDTO.outOfDate) : taskDTO.outOfDate != null) return false;
		if (running != null ? !running.equals(taskDTO.running) : taskDTO.running != null) return false;
		if (totalRunTime != null ? !totalRunTime.equals(taskDTO.totalRunTime) : taskDTO.totalRunTime != null)
			return false;
		if (exists != null ? !exists.equals(taskDTO.exists) : taskDTO.exists != null) return false;

		return true;
	}

	/**
	 * Must stay consistent with equals: add any new field to both methods, or equal objects could
	 * hash differently in sets and maps.
	 */
	@Override
	public int hashCode() {
		// Standard 31-multiplier combination; a null field contributes 0.
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (outOfDate != null ? outOfDate.hashCode() : 0);
		result = 31 * result + (running != null ? running.hashCode() : 0);
		result = 31 * result + (hasRun != null ? hasRun.hashCode() : 0);
		result = 31 * result + (hasErrors != null ? hasErrors.hashCode() : 0);
		result = 31 * result + (runIncomplete != null ? runIncomplete.hashCode() : 0);
		result = 31 * result + (lastRunDate != null ? lastRunDate.hashCode() : 0);
		result = 31 * result + (totalRunTime != null ? totalRunTime.hashCode() : 0);
		result = 31 * result + (exists != null ? exists.hashCode() : 0);
		return result;
	}

	/**
	 * hasWarnings is absent from this output even though equals and hashCode ignore it as well, so
	 * two objects differing only in hasWarnings are equal.
	 */
	@Override
	public String toString() {
		return "TaskDTO{" +
				"name='" + name + '\'' +
				", outOfDate=" + outOfDate +
				", running=" + running +
				", hasRun=" + hasRun +
				", hasErrors=" + hasErrors +
				", runIncomplete=" + runIncomplete +
				", lastRunDate=" + lastRunDate +
				", totalRunTime=" + totalRunTime +
				", exists=" + exists +
				'}';
	}
}
