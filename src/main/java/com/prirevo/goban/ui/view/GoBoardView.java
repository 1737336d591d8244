/*
 * Draws the game held by the shared GameProvider as a square grid centred in the view, and maps
 * touch positions back to grid cells with the same geometry. The cell size is the shorter view
 * side divided by the board size, and each line runs through the middle of its cell, so drawing
 * and pixel2cell agree on where every point is. The view redraws on each GameChangedEvent while
 * attached and whenever move-stone mode changes; the green touch marker comes from
 * InteractionScope.
 */
package com.prirevo.goban.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.salomonbrys.kodein.TypeReference;
import com.prirevo.goban.App;
import com.prirevo.goban.InteractionScope;
import com.prirevo.goban.bean.Cell;
import com.prirevo.goban.bean.CellImpl;
import com.prirevo.goban.bean.GoBoardStarPoint;
import com.prirevo.goban.bean.GoGame;
import com.prirevo.goban.bean.GoStones;
import com.prirevo.goban.bean.StatefulGoBoard;
import com.prirevo.goban.events.GameChangedEvent;
import com.prirevo.goban.provider.GameProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 屏幕上的棋盘：画出棋盘线、星位、当前局面的棋子、最后一手标记和触摸位置；棋局变化时重画。
 */
public class GoBoardView extends View {

    // 标出最后一手
    public boolean do_actpos_highlight = true;

    /**
     * When set, the last move is marked in blue, even if highlighting is turned off.
     */
    private boolean moveStoneMode = false;
    private final GameProvider gameProvider;
    private final InteractionScope interactionScope;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GoBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both are fetched once from the app's Kodein container when the view is built.
        gameProvider = App.Companion.getKodein().Instance(new TypeReference<GameProvider>() {}, null);
        interactionScope = App.Companion.getKodein().Instance(new TypeReference<InteractionScope>() {}, null);
    }

    public boolean getMoveStoneMode() {
        return moveStoneMode;
    }

    public void setMoveStoneMode(boolean moveStoneMode) {
        this.moveStoneMode = moveStoneMode;
        postInvalidate();
    }

    private float cellSize() {
        // For example, a 1080 by 1500 view with a board size of 19 gives cells of about 56.8 px.
        return (float) Math.min(getWidth(), getHeight()) / gameProvider.get().getSize();
    }

    private float pos(int i) {
        return cellSize() * (i + 0.5f);
    }

    // 棋盘在视图中居中：网格左上角的偏移
    private float offsetX() {
        // Half of the space left over. For example, with width 1080, height 1500 and size 19 the
        // grid is 1080 wide, so offsetX is 0 and offsetY is 210.
        return (getWidth() - cellSize() * gameProvider.get().getSize()) / 2;
    }

    private float offsetY() {
        return (getHeight() - cellSize() * gameProvider.get().getSize()) / 2;
    }

    // 触摸坐标对应的棋盘交叉点，盘外返回 null
    public Cell pixel2cell(float x, float y) {
        int size = gameProvider.get().getSize();
        float cell = cellSize();
        x -= offsetX();
        y -= offsetY();
        // cell is not positive while the view has no size yet; negative coordinates lie left of or
        // above the grid.
        if (cell <= 0 || x < 0 || y < 0) return null;
        // Truncation picks the square that holds the point, so a tap within half a cell of a line
        // maps to that line.
        int cx = (int) (x / cell), cy = (int) (y / cell);
        return cx < size && cy < size ? new CellImpl(cx, cy) : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onGameChanged(GameChangedEvent event) {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GoGame game = gameProvider.get();
        StatefulGoBoard board = game.getVisualBoard();
        int size = game.getSize();
        float cell = cellSize();
        canvas.drawColor(Color.rgb(220, 179, 92));
        // After this translate every position is grid-relative, matching the offsets pixel2cell
        // subtracts.
        canvas.translate(offsetX(), offsetY());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        for (int i = 0; i < size; i++) {
            canvas.drawLine(pos(0), pos(i), pos(size - 1), pos(i), paint);
            canvas.drawLine(pos(i), pos(0), pos(i), pos(size - 1), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // getHandicapArray can return null, and then no star points are drawn.
        int[][] stars = GoBoardStarPoint.getHandicapArray(size);
        if (stars != null)
            for (int[] star : stars) canvas.drawCircle(pos(star[0]), pos(star[1]), cell / 8, paint);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) {
                byte stone = board.getCellStatus(board.getCell(x, y));
                if (stone == GoStones.STONE_NONE) continue;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(stone == GoStones.STONE_BLACK ? Color.BLACK : Color.WHITE);
                // Each stone is filled in its colour and then outlined in black. Its radius of
                // 0.47 of a cell leaves neighbouring stones just short of touching.
                canvas.drawCircle(pos(x), pos(y), cell * 0.47f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(pos(x), pos(y), cell * 0.47f, paint);
            }
        Cell last = game.getActMove().getCell();
        // Skipped when the current move has no cell.
        if ((do_actpos_highlight || moveStoneMode) && last != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cell / 12);
            paint.setColor(moveStoneMode ? Color.BLUE : Color.RED);
            canvas.drawCircle(pos(last.getX()), pos(last.getY()), cell / 4, paint);
        }
        Cell touch = interactionScope.getTouchCell();
        if (touch != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(cell / 12);
            paint.setColor(Color.GREEN);
            // The touch marker is a square one cell wide, centred on the touched point.
            canvas.drawRect(pos(touch.getX()) - cell / 2, pos(touch.getY()) - cell / 2,
                    pos(touch.getX()) + cell / 2, pos(touch.getY()) + cell / 2, paint);
        }
    }
}
