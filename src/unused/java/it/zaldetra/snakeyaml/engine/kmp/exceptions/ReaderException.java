package it.zaldetra.snakeyaml.engine.kmp.exceptions;

import java.util.Locale;

import unnamed.IndentUtils;
import unnamed.CoroutineLauncher;

public final class ReaderException extends YamlEngineException {
    @Override
    public final String toString() {
        String codePointString = new String(new char[]{'\u0000'});
        CoroutineLauncher.checkRadix(16);
        String upperCase = "0".toUpperCase(Locale.ROOT);
        return IndentUtils.trimIndent("\n             unacceptable code point '" + codePointString + "' (0x" + upperCase + ") " + getMessage() + "\n             " + ("in \"null\", position 0") + "\n             ");
    }
}
