/*
 * Represents a player-controlled party member whose stats grow with level, equipment and learned
 * skills. addExp spends experience against GameContext.expTable, applying per-level growth and
 * learning skills from GameContext.skillLearnTable. recalcStats then layers saved bonuses,
 * equipped items and passive skills on top of Actor's values. equipItem and applySetBonuses move
 * items between the equipment slots and GameContext.player's inventory, and report stat changes as
 * differences between snapshots. save and restore write and read the same fields in the same
 * order, so a change to one must be mirrored in the other.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Hero extends Actor {

    boolean autoBattle ;
    public short weaponLevel;
    private short gender;
 
    /**
     * Growth added to the matching base stat on every level-up by applyLevelGrowth, and multiplied
     * by applyGrowth.
     */
    public short hpPerLevel;
    public short mpPerLevel;
    public short attackPerLevel;
    public short defensePerLevel;
    public short speedPerLevel;
    public short magicPerLevel;
    public short spiritPerLevel;
    public short luckPerLevel;
  
    public final int version = 1;
    /**
     * Permanent per-stat bonuses, added in recalcStats after Actor's values and persisted by save
     * and restore.
     */
    public int hpBonus=0;
    public int mpBonus=0;
    public int attackBonus=0;
    public int defenseBonus=0;
    public int speedBonus=0;
    public int magicBonus=0;
    public int spiritBonus=0;
    public int luckBonus=0;
        /**
         * Cleared by resetTurnState.
         */
        public int pendingGain=0;
        
    /**
     * One item id per slot, with -1 for an empty slot. load creates 16 slots, and applySetBonuses
     * reserves slot 5 for the set bonus item.
     */
    public short[] equipment;
    
    public short lastAction=0;
    public int baseAttackExtra;
    
    /**
     * Scratch counters used only by applySetBonuses, which resets them to zero before it returns.
     */
    public byte groupOneCount;
    public byte groupTwoCount;
    public byte groupThreeCount;
    public byte groupFourCount;
    
    public Hero() {
    }

    /**
     * A fallen hero only plays animation 6. Unlike Companion, it reports nothing to the player.
     */
    public void checkDefeat(Player player,Player opp, Actor actor) {
      
        if(hp>0) return ;
 
        performAction(6);
    }

    public void addExp(int e) {
        // Nothing is gained when the hero is dead or already at the last index of expTable, which
        // acts as the top level.
        if(!alive || level>=GameContext.expTable.length-1) return;
        exp += e;
        int[] oldStats = getStatSnapshot(); 
        int oldLevel=level;
        StringBuffer learnedText= new StringBuffer();
        // Experience carries over between levels: with expTable[3] = 100 and 130 points at level
        // 3, one pass subtracts 100 and leaves level 4 with 30.
        while (exp >= GameContext.expTable[level]) {
            // at the level cap without the flag, show menu 4 and go on only if the cap was lifted
            if ( level >= GameContext.levelCap &  !GameContext.unlocked) {
                  UiRenderer.handleMenuItem(GameContext.graphics,  4);
                  if(level<GameContext.levelCap) continue;
                  break;
            }
            
            exp -= GameContext.expTable[level];
            level++;
      
            // Reaching the last table index skips growth and skill learning, pins exp to the final
            // table value and ends the loop.
            if (level < GameContext.expTable.length-1) {
                     applyLevelGrowth();
             
                     updateStats();   
                     resetTurnState();
                  // The row is the class and the column is the new level. A value of -1 means no
                  // skill at that level; otherwise learnSkill's message is collected, with '|'
                  // separators, for the level-up dialog.
                  short skillId= GameContext.skillLearnTable[classIndex][  level];
                
                  if(skillId!=-1){
                      learnSkill(skillId);
                      learnedText.append(message);
                      learnedText.append('|');
                    
                  }
                
            } else {
                exp = GameContext.expTable[GameContext.expTable.length-1];
                break;
            }
        }
        if (level > oldLevel) {
             Util.playSound(2, false);
             UiRenderer.showListDialog(GameContext.graphics, name + "升级了", oldLevel + "级->" + level + "级|"+learnedText.toString(), true);
             UiRenderer.renderFrames(1);

             int[] list = getStatSnapshot();  

             // difference of the stats before and after levelling
             for (int i = 0; i <  list.length; i++) {
                    list[i] -=  oldStats[i];
             }
             UiRenderer.drawStatPanel(GameContext.graphics, list, true, classIndex, true, true,this);
            
        }
          
         UiRenderer.renderFrames(1);
    }

    public void applyLevelGrowth() {
       
        // Only hp gets a random term, Util.randomRange(-1,1), so two heroes with the same growth
        // can end up with different hp.
        baseHp += hpPerLevel+Util.randomRange(-1,1);
        baseMp += mpPerLevel;
        baseAttack += attackPerLevel;
        baseDefense += defensePerLevel;
        baseSpeed += speedPerLevel;
        baseMagic += magicPerLevel;
        baseSpirit += spiritPerLevel;
        baseLuck += luckPerLevel;
    }
    
     /**
      * Gives the same result as applyGrowth(5).
      */
     public void applyGrowthX5() {
        
        baseHp += 5*hpPerLevel;
        baseMp += 5*mpPerLevel;
        baseAttack += 5*attackPerLevel;
        baseDefense += 5*defensePerLevel;
        baseSpeed += 5*speedPerLevel;
        baseMagic += 5*magicPerLevel;
        baseSpirit += 5*spiritPerLevel;
        baseLuck += 5*luckPerLevel;
    }
    /**
     * Adds several levels of growth at once, without the random hp term. restore calls it with the
     * number of levels gained since startLevel.
     */
    public void applyGrowth(int times) {
       
        baseHp += times*hpPerLevel;
        baseMp += times*mpPerLevel;
        baseAttack += times*attackPerLevel;
        baseDefense += times*defensePerLevel;
        baseSpeed += times*speedPerLevel;
        baseMagic += times*magicPerLevel;
        baseSpirit += times*spiritPerLevel;
        baseLuck += times*luckPerLevel;
    }

    private void addItemBonus(Item it) {
        // Percent parts are taken from base values with integer division: hpPercent 10 on baseHp
        // 250 adds 25 plus hpAdd, and hpPercent 3 on baseHp 50 adds 1.
        maxHp += it.hpAdd + it.hpPercent * baseHp / 100;
        maxMp += it.mpAdd + it.mpPercent * baseMp / 100;
        attack += it.attackAdd;
        defense += it.defenseAdd;
        speed += it.speedAdd;
        magic += it.magicAdd;
        spirit += it.spiritAdd;
        luck += it.luckAdd;
        power += it.powerAdd + it.powerExtra;
        }

    /**
     * Each step adds to what the previous one left: super sets the values, then come the flat
     * bonuses, then hitRate, then each equipped item, then passive skills.
     */
    public void recalcStats() {
        super.recalcStats();      
            maxHp += hpBonus;
            maxMp += mpBonus;
            attack += attackBonus;
            defense += defenseBonus;
            speed += speedBonus;
            magic += magicBonus;
            spirit += spiritBonus;
            luck += luckBonus;
       
        // hitRate gains a tenth of hitRateGrowth per level, truncated: base 80, growth 5 and level
        // 12 give 80 + 60/10 = 86.
        hitRate = (short) (baseHitRate + hitRateGrowth * level / 10);
        for (int i = 0; i < equipment.length; i++) {
            if (equipment[i] > -1) {
                addItemBonus(ItemTable.get(0, equipment[i]));
                }
            }
        // passive skills (type 2) also add their bonuses
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] > -1) {
                Item it = ItemTable.get(2, skills[i]);
                if (it.variant == 2) {
                    addItemBonus(it);
                }
            }
        }
    }
    
     public void resetTurnState(){
         super.resetTurnState();  
          pendingGain=0;
         
     }

    /**
     * Fields are read in stream order, starting with Actor's record. Every read advances the
     * stream, so this order must match the data layout.
     */
    public void load(DataInputStream dis) {
         
        super.load(dis);   
       
        try {
           
            baseMp = dis.readShort();
            baseAttack =dis.readShort();
            // stored as a short, only the low byte is kept
            gender = (short) (byte) dis.readShort();
            weaponLevel=dis.readShort();
            mpPerLevel = dis.readShort();
                 
              attackPerLevel=dis.readShort();
              defensePerLevel=dis.readShort();
            speedPerLevel=dis.readShort();
            magicPerLevel=dis.readShort();
            spiritPerLevel  =dis.readShort();
            luckPerLevel=dis.readShort();
            hpPerLevel=dis.readShort();
            // Reads a short count, then reads and discards that many shorts.
            short len=dis.readShort();
              for(int i =0;i<len;i++)
            dis.readShort();
            
            // Equipment starts here as 16 empty slots; saved slots are read back by restore.
            equipment = new short[16];
              for (int i = 0; i < equipment.length; i++) equipment[i]=-1; 
         
            short[] es = new short[equipment.length];
            for (int i = 0; i < es.length; i++) {
                es[i] = 0;
            }
            
            int[] itemIds= new int[dis.readShort()];
            for(int i=0;i<itemIds.length;i++)itemIds[i]=dis.readShort();
           
           // Consumes a trailing string so the stream sits past this record.
           dis.readUTF(); 
            
        } catch (IOException ex) {
        }
    }
    public void save(DataOutputStream dos) {

        try {
            // Counts and level are written as single bytes, so equipment, skills and level must
            // stay below 128 for readByte in restore to return the same positive value.
            dos.writeByte(equipment.length);
            for (int i = 0; i < equipment.length; i++) {
                dos.writeShort(equipment[i]);
            }
            dos.writeByte(skills.length);
            for (int i = 0; i < skills.length; i++) {
                dos.writeShort(skills[i]);
            }
            dos.writeByte(level);
            dos.writeInt(exp);
           // Bonuses are written in the order defense, speed, magic, luck, spirit, hp, mp, attack,
           // and restore reads them in that same order.
           dos.writeShort(defenseBonus);
           dos.writeShort(speedBonus);
           dos.writeShort(magicBonus);
           dos.writeShort(luckBonus);
           dos.writeShort(spiritBonus);
           dos.writeShort(hpBonus);
           dos.writeShort(mpBonus);
           dos.writeShort(attackBonus);
           
            dos.writeShort(baseHp);
            dos.writeShort(baseMp);
            dos.writeShort(baseAttack);
            dos.writeShort(baseDefense);
            dos.writeShort(baseSpeed);
            dos.writeShort(baseMagic);
            dos.writeShort(baseSpirit);
            dos.writeShort(baseLuck);
            
            // Current hp, mp and curAttack follow the base stats. As shorts, they keep only 16
            // bits.
            dos.writeShort(hp);
            dos.writeShort(mp);
            dos.writeShort(curAttack);
            
            dos.writeBoolean(autoBattle);

        } catch (IOException ex) {
        }
    }

    public void restore(DataInputStream dis) {
        try {
            equipment = new short[dis.readByte()];
            for (int i = 0; i < equipment.length; i++) {
                equipment[i] = dis.readShort();
                
            }
            skills = new short[dis.readByte()];
            for (int i = 0; i < skills.length; i++) {
                skills[i] = dis.readShort();
            }
          
            level = dis.readByte();  
            applyGrowth(level-startLevel);     
            exp = dis.readInt();
            
            defenseBonus=dis.readShort();
            speedBonus=dis.readShort();
            magicBonus=dis.readShort();
            luckBonus=dis.readShort();
            spiritBonus=dis.readShort();
            hpBonus=dis.readShort();
            mpBonus=dis.readShort();
            attackBonus=dis.readShort();
            
            baseHp = dis.readShort();
            baseMp = dis.readShort();
            baseAttack = dis.readShort();
            baseDefense = dis.readShort();
            baseSpeed = dis.readShort();
            baseMagic = dis.readShort();
            baseSpirit = dis.readShort();
            baseLuck = dis.readShort();
          
            // Derived stats are rebuilt from the restored values first. The saved hp, mp and
            // curAttack are assigned afterwards, so they are the values left in place.
            updateStats();
             resetTurnState();
            hp = dis.readShort();
            mp= dis.readShort();
            curAttack = dis.readShort();
            // A saved hp of 0 restores the hero as dead.
            if(hp==0) alive=false;
            
            autoBattle = dis.readBoolean();

        } catch (IOException ex) {
        }
    }

    public int chooseAction(  boolean auto) {
     
        // In auto mode the hero returns command 0; otherwise the player picks a command through
        // UiRenderer.
        if(auto)return 0;       
         return UiRenderer.selectCommand( this);
        
    }

    public void performAction(int choice) {
         // A dead hero plays code 6 whatever was asked, the same code checkDefeat uses.
         if(!alive) choice=6;
        switch (choice) {
            case 0:
                 sprite.play(choice, false, false, true, false, homeX, homeY);
                 // Below a third of maxHp, animation 5 also plays: with maxHp 300, hp 99 triggers
                 // it and hp 100 does not.
                 if(hp<maxHp/3)
                        sprite.play(5, false, false, true, false, homeX, homeY);
                break;
            case 9:
            case 10:
                sprite.play(choice, false , false, true, false, sprite.x, sprite.y);
                break;
            default:
                sprite.play(choice, false, false, true, false,sprite.x, sprite.y);

        }
       
    }

    /**
     * Sets message for the UI and handles three cases. An id already known changes nothing. A
     * higher level of a known skill overwrites its lowerLevelId in the same slot. A new skill is
     * appended by growing the array by one.
     */
    public void learnSkill(int id) {
        Item itm =ItemTable.get(2, id);   

         if(Util.contains((short)id, skills)){
          message="已经领悟"+itm.name;
          return;
         }
         
       // a higher level of a known skill replaces the lower one in place
       for (int i = 0; i < skills.length; i++) {
           if (skills[i] > -1 &&skills[i]==itm.lowerLevelId ) {
                 message=itm.name+"等级提升";  
                skills[i]=(short)id;        
               return;
            }
        }
       
       message="习得"+itm.name; 
       
       short newSkills[] = new short[skills.length+1];
       Util.arrayCopy(skills, 0, newSkills, 0,skills.length);
       newSkills[skills.length]=(short)id;  
       skills=newSkills;  
        
    }

    public void forgetSkill(int sel) {
        ItemTable.get(2, sel);
        
        // sel is a slot index into skills, not a skill id. The slot stays in place holding -1, and
        // loops over skills skip entries below 0.
        skills[sel]=-1;

    }

    /**
     * In auto mode, skill 0 from table 2 is returned whatever the hero knows. In manual mode the
     * player picks from the list ItemTable.getAll returns.
     */
    public Item chooseSkill( boolean auto) {
        Item[] itms =ItemTable.getAll(2, skills, 12582912);
        
        if(auto)                
           return ItemTable.get(2, 0);

        return UiRenderer.pickItem(itms, this, 2);
        
    }

    /**
     * Returns learned skills whose variant appears in type, in slot order. Empty slots are
     * skipped, and when nothing matches the result is a zero-length array.
     */
    public  Item[] getSkillsMatching(int[] type ) {
        Vector<Item> matches = new Vector<Item>();
        
        for (int i = 0; i < skills.length; i++) {
            if (skills[i] > -1) {
                Item it =ItemTable.get(2, skills[i]);                
                if(Util.indexOf(it.variant, type)>=0)      
                             matches.addElement(it);
            }
        }
    
        Item[] items = new Item[matches.size()];
        for (int i = 0; i < items.length; i++) {
           items[i] = matches.elementAt(i);
        }
        return items;
    }

    public Item chooseItem(Player player,  boolean auto) {
       
             // Always draws from GameContext.player's items of types 0, 4 and 5.
             Item[] allItems = GameContext.player.getItems(new int[]{0, 4, 5}, true);

             // When no items are available, auto mode also falls through to the picker.
             if(auto && allItems.length>0){
                 
                       return allItems[Util.randomRange(0, allItems.length-1)];
                 
             }
             
             return UiRenderer.pickItem(allItems, this, 1);
     
    }

    public void applyItemEffect( Inventory inv,Item it){
          
        // These ids permanently raise base stats before the shared effect runs. updateStats
        // afterwards brings the derived stats in line with the new base values.
        if( it.id==9) baseHp+=100;
        if( it.id==10) baseMp+=80;
        if( it.id==11) baseSpirit+=200;
        if( it.id==12) baseLuck+=200;
        if( it.id==13) {baseDefense+=30;baseSpeed+=30;}
        if( it.id==14) baseMagic+=10;
       
         super.applyItemEffect(inv, it);
         updateStats();
    }

    /**
     * The order is attack, defense, magic, hitRate, maxHp, maxMp, speed, luck, spirit. addExp and
     * equipItem subtract two snapshots index by index, so this order must stay fixed.
     */
    public int[] getStatSnapshot() {
        return new int[]{ attack,defense,magic,hitRate, maxHp,maxMp,speed, luck,spirit};
       
    }
    
    /**
     * type is a slot index; the method returns null for an empty slot.
     */
    public Item getEquipped(int type) {
        if(equipment[type]==-1 ) return null;
        
        return ItemTable.get(0,equipment[type]);

    }

    /**
     * Returns per-stat changes in snapshot order, or null when canUse rejects the item, leaving
     * the slot unchanged. Passing null unequips the slot and hands the old item back to
     * GameContext.player.
     */
    public int[] equipItem(int type, Item item) {
        int[] oldStats = getStatSnapshot();
        
        short oldItem=equipment[type];
        
        if (item == null) {
            if (oldItem > -1) {
                
                GameContext.player.addItem(oldItem, 1);
              
            }
            equipment[type] = -1;
        } else {

             if (!canUse(0, item)){  
                 equipment[type]=oldItem;
                 return null;
                 }
             
            equipment[type]= item.id;
            // One copy of the new item is taken from the player's inventory, and the replaced
            // item, if any, is added back.
            GameContext.player.removeItem( item.id, 1);
            if (oldItem > -1) {
                
                GameContext.player.addItem(oldItem, 1);
                
            }
        }
        updateStats();
        int[] result = getStatSnapshot(); 
        for (int i = 0; i < oldStats.length; i++) {
            result[i] -= oldStats[i];
        }
       
        return result;
    }

    /**
     * Clears slot 5, which hands its item back to the inventory. It then removes every inventory
     * item with id 140 or above before counting the set pieces worn for the hero's class.
     */
    public void applySetBonuses() {
         
        // slot 5 holds the set bonus item; it is rebuilt from the pieces worn
        equipItem(5, null);
        
        for(int i=0;i<GameContext.player.itemIds.length;i++){
         Item itm = ItemTable.get(0, GameContext.player.itemIds[i]);
            if(itm.id>=140) GameContext.player.removeItem(itm.id,itm.count);
            
        }   
        
        if (classIndex == 0) {
            for (int eq = 0; eq < equipment.length; eq++) {
                for (int i = 0; i < GameContext.setItemIds[0].length; i++) {
                    if (equipment[eq] == GameContext.setItemIds[0][i]) {
                        groupOneCount++;
                    }
                }
                for (int i = 0; i < GameContext.setItemIds[3].length; i++) {
                    if (equipment[eq] == GameContext.setItemIds[3][i]) {
                        groupFourCount++;
                    }
                }

            }
            // More than two pieces selects a bonus item by count: three group-one pieces equip id
            // 140 and three group-four pieces id 149. When both qualify, the later call puts its
            // item in slot 5.
            if (groupOneCount > 2) {
               equipItem(5, ItemTable.get(0, 137+groupOneCount));
            }
            if (groupFourCount > 2) {
                   equipItem(5, ItemTable.get(0, 146+groupFourCount));
                
            }
            groupOneCount = 0;
            groupFourCount = 0;
        } else if (classIndex == 1) {
            for (int eq = 0; eq < equipment.length; eq++) {
                for (int i = 0; i < GameContext.setItemIds[1].length; i++) {
                    if (equipment[eq] == GameContext.setItemIds[1][i]) {
                        groupTwoCount++;
                    }
                }
            }
            if (groupTwoCount > 2) {
                // Three pieces equip id 143 here; the same count equips id 146 for class 2 below.
                equipItem(5, ItemTable.get(0, 140+groupTwoCount));
            }
            groupTwoCount = 0;
        } else if (classIndex == 2) {
            for (int eq = 0; eq < equipment.length; eq++) {
                for (int i = 0; i < GameContext.setItemIds[2].length; i++) {
                    if (equipment[eq] == GameContext.setItemIds[2][i]) {
                        groupThreeCount++;
                    }
                }
            }
            if (groupThreeCount > 2) {
                 equipItem(5, ItemTable.get(0, 143+groupThreeCount));
            }
            groupThreeCount = 0;
        }
        
    }

    /**
     * Mode 0 checks equipment and mode 1 checks use of a consumable. On refusal, message gives the
     * reason, except for the gender rule, which shows its own message box.
     */
    public boolean canUse(int mode, Item item) {
        if (item == null) return false;
        if (!super.canUse(mode, item)) return false;
        
        if(mode==0){
          // classReq 4 lets any class equip the item; otherwise it must equal classIndex.
          if (item.classReq != 4 && item.classReq != classIndex) {              
                  message="不能使用";
                  return false;
              }
        }else if (mode==1){
              for(int i=0;i<GameContext.femaleOnlyItems.length;i++)
            if(item.id==GameContext.femaleOnlyItems[i]  && gender==0){
                UiRenderer.showMessage(GameContext.graphics, "该药品不可对男性角色使用", 10, 1);
                   return false;
            }
        }
            
        // A dead hero may use only items flagged usableWhenDead, and item.level sets the minimum
        // hero level.
        if ( !alive && !item.usableWhenDead) {
                    message="角色已经死亡";
                    return false;
        }

        if (level < item.level) {
            message= "使用级别不够";
            return false;
        }
      
        return true;
    }
}
