// Stand-in for JEI's runtime, handed to plugins once JEI is running.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
}
