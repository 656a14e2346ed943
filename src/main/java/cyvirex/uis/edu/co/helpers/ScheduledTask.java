package cyvirex.uis.edu.co.helpers;

import java.util.TimerTask;

/**
 * Tarea programada abstracta
 */
public abstract class ScheduledTask extends TimerTask {
}
