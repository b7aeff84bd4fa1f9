/*
 * Pairs one regex flag bit with its option letter, such as 0x02 with 'i', for RegexLiteralWriter's
 * flag table.
 */
package t3.utils.extjson.writers;

public class RegexFlag {
    
    public int flagValue;
    public char flagChar;
    final RegexLiteralWriter owner;
    
    
    RegexFlag( RegexLiteralWriter owner, int flag, char ch ){
        
        this.owner = owner;
        
        flagValue = flag;
        flagChar = ch;
    }
}
