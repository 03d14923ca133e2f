package unnamed;

/** The launchers of ActivityLauncher under the name most callers use. */
public class ActivityTransitions extends ActivityLauncher {
}
