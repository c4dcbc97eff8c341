import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Rewrites a support-library AAR in place to use androidx (args: the aar); a marker file skips it next time.
 * Other versions of the same artifact that an earlier build copied beside it are removed.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File aar = new File(args[0]), done = new File(args[0] + ".jetified"), tmp = new File(args[0] + ".tmp");
        String artifact = aar.getName().replaceAll("-[0-9][^-]*\\.aar$", "-");
        File[] stale = aar.getParentFile().listFiles((dir, name) -> name.startsWith(artifact) && name.endsWith(".aar") && !name.equals(aar.getName()));
        if (stale != null) for (File f : stale) f.delete();
        if (done.exists() && done.lastModified() >= aar.lastModified()) return;
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(Collections.singleton(new FileMapping(aar, tmp)), true, false);
        Files.move(tmp.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        done.createNewFile();
        done.setLastModified(aar.lastModified() + 1000);
    }
}
