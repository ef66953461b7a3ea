/*
 * Drives a computer-controlled battle opponent loaded from a stream record, choosing skills by
 * per-skill percent chances. chooseAction rolls each chance and stores the winner in
 * selectedSkill, which chooseSkill then looks up in ItemTable. checkDefeat hides a fallen opponent
 * and reports it to GameContext.player, while performAction maps action codes to sprite
 * animations.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Companion extends Actor {
    
    /**
     * Set by chooseAction when it returns 1 and read by chooseSkill, so chooseAction must run
     * first each turn.
     */
    public short selectedSkill = 0;
    public int templateId ;
    public short rank;
    public short[] primaryIds;

    public short[] dropIds;
    public short[] secondaryIds;
    public short[] tagIds;
    /**
     * chances[i] is the percent chance for skills[i], so skills needs at least as many entries as
     * chances.
     */
    public short[] chances;
    
    public  Companion(){ 
        
    }
    public  Companion(Companion template){
        super(template);        
        templateId =template.templateId;
        primaryIds=Util.copyOf(template.primaryIds);
        secondaryIds=Util.copyOf(template.secondaryIds);
        dropIds=Util.copyOf(template.dropIds);
        tagIds=Util.copyOf(template.tagIds);
        chances=Util.copyOf(template.chances);
        
    }

     public void checkDefeat(Player player,Player opp,  Actor actor) {
       
        // A defeated companion hides its sprite and, against GameContext.player, reports the defeat,
        // crediting the actor only when it is a Hero.
        if(hp>0) return ;
        sprite.active = false;
        
        setState(1);
        if (opp == GameContext.player) {
            if (actor instanceof Hero) {
               GameContext.player.onEnemyDefeated(this,(Hero)actor);
            } else {
                GameContext.player.onEnemyDefeated(this,null);
            }
         }
       
    }

    public void load(DataInputStream dis) {
        super.load(dis);
        // config flag 0x40 makes enemies tougher
        if ((Config.flags & 64) != 0) {
            baseSpeed *= 10;
            baseDefense *= 10;
        }

         // Mana comes from level, not from the stream: level 5 gives 5*20+140 = 240. Attack is
         // fixed at 100.
         baseMp=level*20+140;
         baseAttack=100;
          
        try {
            templateId=dis.readShort();
            rank=dis.readShort();
            
            // Each list is a short count followed by that many shorts, read as primary, secondary,
            // drop, tag, chances. This order must match the data.
            primaryIds = new short[dis.readShort()];
            for (int i = 0; i < primaryIds.length; i++) {
                primaryIds[i] = dis.readShort();
            }
            secondaryIds = new short[dis.readShort()];
            for (int i = 0; i < secondaryIds.length; i++) {
                secondaryIds[i] = dis.readShort();
            }
            dropIds = new short[dis.readShort()];
            for (int i = 0; i < dropIds.length; i++) {
                dropIds[i] = dis.readShort();
            }
             
            tagIds = new short[dis.readShort()];
            for (int i = 0; i < tagIds.length; i++) {
                tagIds[i] = dis.readShort();
            }
            
            chances = new short[dis.readShort()];
            for (int i = 0; i < chances.length; i++) {
                chances[i] = dis.readShort();
            }

          // Three trailing shorts are read and discarded to move past the record.
          dis.readShort();
          dis.readShort();
          dis.readShort();
           
        } catch (IOException ex) {
        }

    } 

    public void refreshStats() {
       super.refreshStats();
        // Refills hp and mp to the maxima just set by super.refreshStats.
        hp = maxHp;
        mp = maxMp;
        curAttack = attack;
       
    }
    
    public int chooseAction(boolean auto) {
         if(!auto)                
                return 0;
         
        // each skill fires with its own chance in percent
        if(chances.length>0)
            for(int i=0;i<chances.length;i++){
             if(silenceTurns>0)
                    return 0;
                 // The first entry to pass both the roll and canUse wins. A chance of 30 passes on
                 // a roll below 30, and flag 64 passes every roll, leaving canUse to decide.
                 if( Util.randomInt(99)<chances[i] || (Config.flags & 64) != 0)
                     if(canUse( 2,ItemTable.get(2, skills[i]) )){
                    selectedSkill=skills[i];
                    return 1;
                    }
            }
         return 0;
        
    }
    public Item chooseItem(Player player, boolean auto){
        return null;
    }  
     
    public void performAction(   int choice) {
          // Case 5 reuses code 0, 7 plays animation 3 at home, 4 and 8 play animation 0 in place,
          // and 9 and 10 share animation 9.
          switch (choice) {

            case 0: 
                sprite.play(choice, false,false, true, false, homeX, homeY);
                break;
             case 2:
                sprite.play(choice, true, false, false, false, homeX, homeY);
                break;
            case 4: 
            case 8: 
                sprite.play(0, true, false, false, false, sprite.x, sprite.y);              
                break;
             case 5: 
                performAction(0);
                break;
            case 7:
                sprite.play(3, false, false, true, false, homeX, homeY);
                break;
            
            case 9: 
            case 10: 
                sprite.play(9, false, false,false, false, sprite.x, sprite.y);
                 
                break;
         default:  
                 sprite.play(choice, false, false, false, false,sprite.x, sprite.y);

        }     
       
    }
    
    /**
     * Ignores auto and returns the skill stored by the last successful chooseAction.
     */
    public Item chooseSkill(boolean auto) {
        return ItemTable.get(2, selectedSkill);
    }
   
}
