/**
 * Parallel static tables of opening move sequences, names and starting checksums, all indexed
 * together by JosekiLoader.
 */
class JosekiBook
{
    static byte MOVE_SEQUENCES[][][];

    static String name[] = { "open1.5" };
    static String CHECKSUMS[] = { "304933850" };

    static
    {
        MOVE_SEQUENCES = (new byte[][][] {
            { { 9, 9 } }
        });
    }
}
