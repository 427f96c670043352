package com.jalbevex.busustudy;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback{



	class Sprite extends TextSprite {
		Entry label;
		Sprite parent;
		public Sprite(int x, int y, int w, int h, int depth, GameUtils.MyReturnException radius) {
			super(x, y, w, h, depth, radius);
		}
		public Sprite(Bitmap bitmap, int depth) {
			super(bitmap, depth);
		}
		/**
		 * Null and self are ignored, so a sprite never becomes its own child.
		 */
		public void addClone(Sprite clone){
			if (clone == null) return;
			if (clone == this) return;
			try{
			if (children == null){
				children = new GameUtils.ItemList<>();
			}
			if (children != null) {
				// The clone sits one layer above and one depth below this sprite, shares its
				// origin and is moved to its position.
				clone.layer = layer + 1;
				clone.depth = depth - 1;
				clone.originX = originX;
				clone.originY = originY;
				clone.parent = this;
				children.add(clone);
			}
			clone.setPosition(getX(), getY());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * 폰트를 변경하고 각 행의 렌더러에도 적용함.
		 * @param tf
		 */
		@Override
		public void setTypeface(Typeface tf) {
			if (tf == null) return;
			try {
				super.setTypeface(tf);
				if (rows != null){
					int size = rows.size();
					for (int i=0; i<size; i++){
						GameUtils.SpriteRow row = rows.get(i);
						if (row != null){
							if (row.renderer != null){
								row.renderer.setTypeface(tf);
							}
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private SurfaceHolder surfaceHolder;
	Sprite board;
	GameUtils.ItemList<SpriteLayer.BaseSprite> backButtons;
	GameUtils.ItemList<SpriteLayer.BaseSprite> allSprites;
	int frameInterval;
	GameUtils.TouchQueue cursor;// allSprites 순회용 커서

	GameUtils.ItemList<EnemySprite> activeItems;
	GameUtils.ItemList<EnemySprite> activeEnemies;
	boolean running = true;

	class FlaggedItem extends Sprite{

		public FlaggedItem(int x, int y, int w, int h, int depth, GameUtils.MyReturnException radius) {
			super(x, y, w, h, depth, radius);
		}
		public FlaggedItem(Bitmap bitmap, int depth) {
			super(bitmap, depth);
		}
		boolean flagged;
	}

	class EnemySprite extends FlaggedItem {
		int hp, bonus, keys;
		boolean dead;
		public EnemySprite(int x, int y, int w, int h, int depth, GameUtils.MyReturnException radius) {
			super(x, y, w, h, depth, radius);
		}
		/**
		 * HP Label을 갱신함.
		 */
		public void updateHpLabel(){
			try{
				if (rows != null) {
					// Row 2 holds the HP line; for hp=10, bonus=3, keys=1 it reads
					// "HP:10,공:3,K:1".
					GameUtils.SpriteRow row = rows.get(2);
					if (row != null) {
						if (row.cell != null) {
							row.cell.setText(0, "HP:" + hp + "," + '공' + ":" + bonus + "," + 'K' + ":" + keys);
						}
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * rows에 대한 Label을 갱신함.
		 */
		public void updateLabels(){
			try{
				if (rows != null) {
					if (label != null) {
						GameUtils.SpriteRow row = rows.get(0);
						if (row.cell != null) {
							// Row 0 gets the first character of the code and row 1 the name.
							row.cell.setText(0, "" + label.code.charAt(0));
						}
						row = rows.get(1);
						if (row.cell != null) {
							row.cell.setText(0, label.name);
						}
					}
					updateHpLabel();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * 죽음 처리: 목록에서 제거하고 정리함.
		 */
		public void onDeath() {
			try{
				// Marks the sprite dead before it leaves both lists and is disposed.
				dead = true;
				activeItems.remove(this);
				activeEnemies.remove(this);
				dispose();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	class PlayerSprite extends EnemySprite {
		public PlayerSprite(int x, int y, int w, int h, int depth, GameUtils.MyReturnException radius) {
			super(x, y, w, h, depth, radius);
		}
		@Override
		public void updateHpLabel(){
			try{
				if (rows != null){
					GameUtils.SpriteRow row = rows.get(2);
					if (row.cell != null){
						row.cell.setText(0, "PLAYER:HP:" + hp + "," + '공' + ":" + bonus + "," + 'K' + ":" + keys);
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
	    }
		@Override
		public void onDeath() {
			try {
				SpriteLayer.MessageBox msgBox = new SpriteLayer.MessageBox();
				msgBox.setMessage("게임끝\n\n게임 플레이어가 죽었습니다");
				msgBox.build();

				// MessageBox를 보드에 추가
				board.addClone(msgBox.icon);
				// addClone set the icon to board.layer + 1, so this makes it board.layer + 2, the
				// layer passed to show.
				msgBox.icon.layer += 1;
				msgBox.show(frameInterval, board.getY(), 0L, board.layer + 2, allSprites, backButtons);

				pruneFrontLayers();
				pruneBackLayers();

				activeItems.remove(this);
				dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	class RenderThread extends Thread {

	    boolean paused = false;

		public RenderThread(SurfaceHolder holder) {
			surfaceHolder = holder;
		}
		public void setPaused(boolean b) {
			// Returns early when the state is unchanged, so no extra notify is sent.
			if (b == paused) return;
			paused = b;
			synchronized(this){
			  this.notify();
			}
		}

		public void shutdown(){
			   running = false;
			   synchronized(this){
			    this.notify();
			   }
		 }

		/**
		 * Each pass locks the canvas outside the holder lock, draws under it and always posts it
		 * in finally, so a locked canvas is released even when the loop ends or drawing throws.
		 */
		public void run() {
		    Canvas c = null;
		    while (running) {
		        try {
		        	c = surfaceHolder.lockCanvas();
		            synchronized (surfaceHolder) {
		                if (running) {
		                	if (!paused){
							    // drawing에 필요한 engine을 호출하는 부분
		                		drawSprites(c);
		                	}
		                } else {
		                	// Leaving here still runs finally, so the canvas locked in this pass
		                	// is posted before the thread ends.
		                	return;
		                }
		            }
		        } catch (Exception e) {
		        	e.printStackTrace();
		        } finally {
		        	if (c != null) surfaceHolder.unlockCanvasAndPost(c);
		        }
		    	// After posting, a paused thread waits on its own monitor until setPaused or
		    	// shutdown calls notify.
		    	synchronized(this) {
		    		if (paused) {
		    			try{
		    				this.wait();//thread 잠들게 함
		    			}catch (Exception e){
		    				e.printStackTrace();
		    			}
		    		}
		    	}

	        }
        }
	    /**
	     * allSprites의 스프라이트를 그리고, 죽은 스프라이트는 목록에서 제거함.
	     */
	    public void drawSprites(Canvas canvas) {
 		  if (canvas == null) return ;
	  	  SpriteLayer.BaseSprite row;
	      try {
	          if (allSprites != null){
	              // Traversal restarts from the first sprite every frame, using the shared cursor.
	              cursor.position = 0;
	              while( true ){
			    	  if (( row = allSprites.next( cursor )) == null ) break;
					  // Dead sprites are removed during the traversal and never drawn again.
					  if (row.isDead()){
	                     allSprites.remove(row);continue;
					  }else{
						  if ( row.visible ){
						      row.update();
						      row.animate();
						      row.draw(canvas);
						  }else{
						      row.drawFrame(canvas);
						  }
					  }
	              }//while
	          }
	      }catch(Exception e){
	    	  e.printStackTrace();
	      }
      }
	}
	class PlantSpec{
		String name;
		int grade;
		int cost;	// 개당 비용
		int hp;		// 체력
		int harvestTime; // 수확하기 까지 걸리는 시간
		int color;	// 작물 색
		public PlantSpec(int harvestTime, String name, int cost, int hp, int color, int grade){
			this.harvestTime = harvestTime;
			this.name = name;	// 작물 이름
			this.cost = cost;
			this.hp = hp;
			this.color = color;
			this.grade = grade;
		}
	}
	class Entry {
		int index;
		String code;
		String name;
		/**
		 * Returns null when code is null; an empty code makes charAt throw.
		 */
		String firstLetter() throws Exception { return code == null ? null : (""+code.charAt(0)); }
		/**
		 * For index 5, code "AB" and name "x" this gives "5획 AB x"; null fields are left out.
		 */
		String describe()throws Exception {
			StringBuilder sb = new StringBuilder();
			sb.append(index);
			sb.append("획");
			if(code!=null){ sb.append(' ');sb.append(code);}
			if(name!=null){ sb.append(' ');sb.append(name);}
			return sb.toString();
		}
	}
	class AnimalInfo{
		String name; int hp,attack,index, imageRes;
		public AnimalInfo(int index, String name, int hp, int attack, int imageRes){
				this.index = index; this.name = name; this.hp = hp; this.attack = attack; this.imageRes = imageRes;
		}
	}
}//class GameView extends
