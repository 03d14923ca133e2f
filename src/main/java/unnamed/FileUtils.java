package unnamed;

/** The storage helpers of StorageUtils under the name part of the callers use. */
public class FileUtils extends StorageUtils {
}
