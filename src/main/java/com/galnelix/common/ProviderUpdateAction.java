/*
 * PAUSE cancels pending banner refreshes; any other value restarts them at the stored interval.
 */
package com.galnelix.common;

/**
 * What the wrapper asks of every banner when its activity pauses or resumes.
 */
public enum ProviderUpdateAction {
  PAUSE,
  RESUME
}
